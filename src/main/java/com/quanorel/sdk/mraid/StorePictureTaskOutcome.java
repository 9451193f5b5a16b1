/*
 * Lists the results a picture-storing attempt can report, each carrying a readable message;
 * SUCCESS alone has a null message, so code that reads message must check for null.
 */
package com.quanorel.sdk.mraid;

/**
 * The Different results of picture storing process.
 */
public enum StorePictureTaskOutcome {
        SUCCESS(null),

        /**
         * StorePictureTask also returns this when it is not given exactly one non-null URL or when
         * the scheme is not http or https.
         */
        ERROR_INVALID_ARGUMENT("URL is null or empty."),

        ERROR_CONNECTION("Error while connecting."),

        ERROR_NOT_AN_IMAGE("Resource from URL is not an image."),

    ERROR_NO_PERMISSION("Host activity does not permit storage access."),
    ERROR_NO_USER_PERMISSION("User does not permit storage access."),

        ERROR_SAVING("Error while saving image."),

        ERROR_IMAGE_TOO_BIG("Picture could not be saved because its dimensions are too big."),

    /**
     * Returned whenever the external storage state is anything other than mounted.
     */
    ERROR_NO_SD_CARD("Picture could not be saved because this device does not have an external storage unit.");

        public String message;

        StorePictureTaskOutcome(String message) {
            this.message = message;
        }
}
