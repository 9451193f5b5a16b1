/*
 * Visits the direct children of a ViewGroup, either grouped by ascending Z or in index order, and
 * reports a view's on-screen position and size as JSON. It passes itself to the visitor as the
 * walker, so the visitor can recurse into grandchildren under the same ordering rules.
 */
package com.iab.omid.library.yoc.traversal;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.yoc.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This walker walk the child view of a view
 */

public class ViewGroupWalker implements ViewTreeWalker {
    /**
     * Scratch buffer that each getViewInfo call overwrites with the screen x and y.
     */
    public final int[] location = new int[2];

    @Override // traverse view hierarchy
    public void traverse(View rootView, JSONObject friendlyOviden, ViewVisitor visitor, boolean doesNeedZOrder) {
        // A view that is not a ViewGroup has no children, so nothing is visited.
        if (!(rootView instanceof ViewGroup)) {
            return;
        }

        ViewGroup root = (ViewGroup) rootView;
        // Z sorting needs getZ from API 21; otherwise children are visited in index order.
        if (doesNeedZOrder && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // sort view by z order
            HashMap<Float, ArrayList<View>> viewsByZ = new HashMap<>();

            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; ++i) { // group views by their Z depth
                View child = root.getChildAt(i);
                ArrayList<View> siblings = viewsByZ.get(child.getZ());
                if (siblings == null) {
                    siblings = new ArrayList<>();
                    viewsByZ.put(child.getZ(), siblings);
                }
                siblings.add(child);
            }

            ArrayList<Float> sortedZ = new ArrayList<>(viewsByZ.keySet());
            Collections.sort(sortedZ); // sort ascending

            for (float zValue : sortedZ) {
                // Children that share a Z keep their index order: A at Z 0, B at Z 4 and C at Z 0
                // are visited as A, C, B.
                for (View child : viewsByZ.get(zValue)) { // iterate over views according to ascending z
                    visitor.visit(child, this, friendlyOviden);
                }
            }
        } else {
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                visitor.visit(root.getChildAt(i), this, friendlyOviden);
            }
        }

    }

    @Override
    public JSONObject getViewInfo(View view) {
        if (view == null) {
            return JsonUtils.createViewInfo(0, 0, 0, 0);
        }

        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(location);

        return JsonUtils.createViewInfo(location[0], location[1], width, height);
    }
}
