/*
 * Converts between pixels and density-independent pixels using the context's display density, and
 * reports display metrics and a view's on-screen rectangle.
 */
package com.quanorel.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

public class DisplayUtil {
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return outMetrics;
    }

    /**
     * density is a float, so this is not integer division: 3 px at density 2.0 is 1.5, which
     * rounds to 2 dp.
     */
    public static int pxToDp(int px, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dp = Math.round(px / displayMetrics.density);
        return dp;
    }

    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Left and top are screen coordinates; right and bottom add the view's current width and
     * height, which are 0 before layout.
     */
    public static Rect getViewBounds(final View view) {
        int[] viewPosition = new int[2];
        view.getLocationOnScreen(viewPosition);
        Rect viewBounds = new Rect();
        viewBounds.set(viewPosition[0], viewPosition[1], viewPosition[0] + view.getWidth(), viewPosition[1] + view.getHeight());
        return viewBounds;
    }
}
