/*
 * Declares an empty public class with no fields or methods.
 */
package com.quanorel.sdk.util.network;

public class NetworkUtil {
}
