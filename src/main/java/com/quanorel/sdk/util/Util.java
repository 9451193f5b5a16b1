package com.quanorel.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Utility methods.
 */

public final class Util {

    /**
     * Decodes a URL that may be percent encoded; returns the input if the encoding is unsupported.
     */
    public static String decodeUrl(String encodedUrl) {
        String decodedUrl = encodedUrl;
        // URLDecoder also turns '+' into a space and throws IllegalArgumentException on a
        // malformed '%' escape; only the encoding exception is caught.
        try {
            decodedUrl = URLDecoder.decode(encodedUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Ignore; return original input
        }
        return decodedUrl;
    }
}
