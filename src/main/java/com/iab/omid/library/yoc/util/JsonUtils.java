/*
 * The JSON and geometry helper of the tree walk: init(context) takes the display density,
 * createViewInfo gives a view's box in dp, and isSameHierarchy tells whether a walk found the same
 * view hierarchy as the last one, which is then not published again.
 */
package com.iab.omid.library.yoc.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    public static float density = 1.0f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static JSONObject createViewInfo(int x, int y, int width, int height) {
        JSONObject info = new JSONObject();
        try {
            info.put("x", x / density);
            info.put("y", y / density);
            info.put("width", width / density);
            info.put("height", height / density);
        } catch (JSONException ex) {
            Utils.logError("Error with creating the view info", ex);
        }
        return info;
    }

    // The walk builds its JSON in a fixed order, so equal hierarchies print equally.
    public static boolean isSameHierarchy(JSONObject first, JSONObject second) {
        return first != null && second != null && first.toString().equals(second.toString());
    }
}
