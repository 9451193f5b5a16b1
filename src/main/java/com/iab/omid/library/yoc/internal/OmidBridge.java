/*
 * Calls the OM SDK JS service (omidBridge, from omsdk-v1.js) in a WebView: callMethod(webView, method,
 * args) builds the call, strings quoted as JSON and other values as they print, and posts it as a
 * LoadUrlTask to the main thread, which owns the WebView. A WebView that is gone gets nothing.
 */
package com.iab.omid.library.yoc.internal;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import app.web.load.LoadUrlTask;

import com.iab.omid.library.yoc.util.Utils;

import org.json.JSONObject;

public class OmidBridge {
    public static OmidBridge instance = new OmidBridge();

    public void callMethod(WebView webView, String method, Object[] args) {
        if (webView == null) {
            Utils.logError("The WebView is null for " + method, null);
            return;
        }
        StringBuilder call = new StringBuilder("javascript: if(window.omidBridge!==undefined){omidBridge.");
        call.append(method).append("(");
        for (int index = 0; index < args.length; index++) {
            if (index > 0) {
                call.append(",");
            }
            Object arg = args[index];
            call.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        call.append(")}");
        new Handler(Looper.getMainLooper()).post(new LoadUrlTask(this, webView, call.toString()));
    }
}
