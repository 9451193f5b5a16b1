/*
 * Switches the library's debug logging; Utils.logError logs plain messages only while it is on.
 */
package com.iab.omid.library.yoc;

public final class DebugConfig {
    public static boolean enabled = false;
}
