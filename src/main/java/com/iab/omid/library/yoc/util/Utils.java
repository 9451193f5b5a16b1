/*
 * Static helpers for argument checks, ad view state reporting, error logging and tolerant JSON
 * parsing. The JSON getters log and swallow parse errors and return a default value. Each text
 * that parses is recorded in the shared lastParsed field.
 */
package com.iab.omid.library.yoc.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.iab.omid.library.yoc.DebugConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides utility-functions mostly used to ensure API-correctness
 */
public final class Utils {

    /**
     * Set by getJsonString and getJsonBoolean whenever the text parses, even if the key lookup
     * then fails; it is static, so every caller shares it.
     */
    public static JSONObject lastParsed;

    // Logs with tag OMIDLIB: messages only when debugging is enabled, exceptions always
    public static void logError(String msg, Exception exception) {
        // The && binds first, so a non-null exception is logged even when debugging is off.
        if (DebugConfig.enabled && !TextUtils.isEmpty(msg) || exception != null) {
            Log.e("OMIDLIB", msg, exception);
        }
    }


    public static void checkNotNull(Object reference, String message) {
        if (reference == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotEmpty(String string, String message) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Returns null when the view is attached, VISIBLE and not fully transparent; otherwise it
     * returns the reason string for the first check that fails. The view must not be null.
     */
    public static String getViewStateError(View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!view.isAttachedToWindow()) { // invalid if view is not attached
                return "notAttached";
            }
        }

        int visibility = view.getVisibility();
        switch (visibility) {
            case View.VISIBLE:
                // Must be checked below.
                break;
            case View.INVISIBLE:
                return "viewInvisible";
            case View.GONE:
                return "viewGone";
            default:
                return "viewNotVisible";
        }

        if (visibility == View.VISIBLE) {
            // This view might have an alpha of zero.
            if (view.getAlpha() == .0f) {
                return "viewAlphaZero";
            }
        }

        return null; // valid
    }

    public static boolean isValidJson(String json) {

        // Accepts text that parses as a JSON object or, if that fails, as a JSON array.
        try {
            new JSONObject(json);
        } catch (JSONException e) {

            try {
                new JSONArray(json);
            } catch (JSONException e1) {
                return false;
            }
        }

        Log.i("--->", "APIResponse VALID JSON String: " + json);
        return true;

    }

    public static String getJsonString(String jsonStr, String key) {
        // Stays empty if the text does not parse or the key is absent.
        String value = "";
        try {
            JSONObject js = new JSONObject(jsonStr);
            lastParsed = js;
            value = js.getString(key);
            Log.i("--->", "APIResponse: Key: " + key + " Parsed JSON String Value: " + value);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("--->", "APIResponse: Parsing JSON Fail: " + e.getMessage());
        }

        return value;
    }

    public static boolean getJsonBoolean(String jsonStr, String key) {
        // Stays false on a parse failure or a missing key, so the result cannot be told apart from
        // a stored false.
        boolean value = false;
        try {
            JSONObject js = new JSONObject(jsonStr);
            lastParsed = js;
            value = js.getBoolean(key);
            Log.i("--->", "APIResponse: Key: " + key + " Parsed JSON String Value: " + value);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("--->", "APIResponse: Parsing JSON Fail: " + e.getMessage());
        }

        return value;
    }


}
