package com.quanorel.sdk.mraid;

/**
 * The MRAID placement states and the expand and resize properties that a creative sets, with the
 * parsers for the strings that the JavaScript bridge receives.
 */
public class MraidProperties {

    /**
     * Placement states; toString gives the MRAID state name that mraid.setState receives.
     */
    public enum State {
        LOADING("loading"),
        DEFAULT("default"),
        EXPANDED("expanded"),
        RESIZED("resized"),
        HIDDEN("hidden");

        public final String value;

        State(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * The size, in dp, of an expanded ad and whether the creative draws its own close control.
     */
    public static class ExpandProperties {
        public final int width;
        public final int height;
        public final boolean useCustomClose;

        public ExpandProperties(int width, int height, boolean useCustomClose) {
            this.width = width;
            this.height = height;
            this.useCustomClose = useCustomClose;
        }
    }

    /**
     * The size and offset, in dp, of a resized ad, where its close region sits and whether it may
     * leave the screen.
     */
    public static class ResizeProperties {
        public final int width;
        public final int height;
        public final EnhancedMraidProperties.CloseButtonPosition customClosePosition;
        public final int offsetX;
        public final int offsetY;
        public final boolean allowOffscreen;

        public ResizeProperties(int width, int height,
                                EnhancedMraidProperties.CloseButtonPosition customClosePosition,
                                int offsetX, int offsetY, boolean allowOffscreen) {
            this.width = width;
            this.height = height;
            this.customClosePosition = customClosePosition;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.allowOffscreen = allowOffscreen;
        }
    }

    /**
     * Only "true", in any case, is true.
     */
    public static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    /**
     * Takes whole or decimal numbers, cutting off the fraction; anything else gives 0.
     */
    public static int parseInt(String value) {
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
