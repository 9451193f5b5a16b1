/*
 * Declares a final class with no fields, methods or behavior.
 */
package com.quanorel.sdk.util;

public final class ResourceLoader {

}
