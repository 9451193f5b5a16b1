/*
 * Declares a non-final class with no fields, methods or behavior.
 */
package com.quanorel.sdk.util;

public class OMSDKUtil {
}
