/*
 * Wraps android.util.Log. logDebug always uses the fixed tag VISX_SDK, while the other two methods
 * take the caller's tag.
 */
package com.quanorel.sdk.util;

import android.util.Log;

public final class VISXLog {

    public static void logDebug(String text){
        Log.d("VISX_SDK", text);
    }
    public static void logDebugWithTag(String tag, String text){
        Log.d(tag, text);
    }

    public static void logInfo(String tag, String text){
        Log.i(tag, text);
    }
}
