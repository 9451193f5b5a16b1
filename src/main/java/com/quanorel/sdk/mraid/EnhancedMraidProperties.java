/*
 * Groups MRAID value types on top of MraidProperties: two string-backed enums, for ad position and
 * close-button position, and an immutable holder for alert dialog texts. Each enum maps exact
 * lowercase strings to constants in fromString and prints the same string back through toString,
 * so a value survives a round trip through the JavaScript bridge. The class adds no state of its
 * own beyond what the parent constructor sets up.
 */
package com.quanorel.sdk.mraid;

/**
 * Class containing the list of properties that relate to the state of the MRAID view or the user device.
 */
public final class EnhancedMraidProperties extends MraidProperties {

    /**
     * The desired position of the ad with respect to the host view.
     */
    public enum AdPosition {
        TOP("top"),
        BOTTOM("bottom");

        /**
         * The string used both for parsing and for toString.
         */
        public final String value;

        AdPosition(String value) {
            this.value = value;
        }

        /**
         * Exact, case-sensitive match: "top" gives TOP, while "Top", any unknown name or null
         * gives null, so callers must handle a null result.
         */
        public static AdPosition fromString(String name) {
            AdPosition retval = null;
            if (name == null) return retval;

            if (name.equals("top")) {
                retval = AdPosition.TOP;
            } else if (name.equals("bottom")) {
                retval = AdPosition.BOTTOM;
            }

            return retval;
        }

        /**
         * Returns the lowercase string, so fromString(TOP.toString()) yields TOP again.
         */
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * An enumerated list representing valid positions for the close button.
     */
    public enum CloseButtonPosition {
        TOP_LEFT("top-left"),
        TOP_RIGHT("top-right"),
        BOTTOM_LEFT("bottom-left"),
        BOTTOM_RIGHT("bottom-right"),
        CENTER("center"),
        TOP_CENTER("top-center"),
        BOTTOM_CENTER("bottom-center");

        public final String value;

        CloseButtonPosition(String value) {
            this.value = value;
        }

        /**
         * Unlike AdPosition.fromString, this never returns null: null or an unmatched name falls
         * back to TOP_RIGHT, for example "Top-Left" fails the case-sensitive equals and yields
         * TOP_RIGHT.
         */
        public static CloseButtonPosition fromString(String name) {
            CloseButtonPosition retval = CloseButtonPosition.TOP_RIGHT;
            if (name == null) return retval;

            if (name.equals("top-left")) {
                retval = CloseButtonPosition.TOP_LEFT;
            } else if (name.equals("top-right")) {
                retval = CloseButtonPosition.TOP_RIGHT;
            } else if (name.equals("bottom-left")) {
                retval = CloseButtonPosition.BOTTOM_LEFT;
            } else if (name.equals("bottom-right")) {
                retval = CloseButtonPosition.BOTTOM_RIGHT;
            } else if (name.equals("center")) {
                retval = CloseButtonPosition.CENTER;
            } else if (name.equals("top-center")) {
                retval = CloseButtonPosition.TOP_CENTER;
            } else if (name.equals("bottom-center")) {
                retval = CloseButtonPosition.BOTTOM_CENTER;
            }

            return retval;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * A structure representing data needed to invoke an Alert.
     */
    public static class AlertData {
        /**
         * All four texts are stored as given and are final, so an instance cannot change after
         * construction.
         */
        public AlertData(String title, String message, String positiveButtonText, String negativeButtonText) {
            this.title = title;
            this.message = message;
            this.positiveButtonText = positiveButtonText;
            this.negativeButtonText = negativeButtonText;
        }

        public final String title;
        public final String message;
        public final String positiveButtonText;
        public final String negativeButtonText;
    }

    public EnhancedMraidProperties() {
        super();
    }
}
