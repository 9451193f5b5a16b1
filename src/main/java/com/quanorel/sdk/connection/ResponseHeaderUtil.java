/*
 * Keeps one static, process-wide map from header name to its values; it starts as null.
 */
package com.quanorel.sdk.connection;

import java.util.List;
import java.util.Map;

public class ResponseHeaderUtil {
    public static Map<String, List<String>> headers;
}
