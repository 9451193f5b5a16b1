/*
 * A RelativeLayout for landing pages with two helpers that pick a view id not already used by this
 * view or a descendant, plus overrides that log.
 */
package com.quanorel.sdk.adview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Random;

public class LandingPageView extends RelativeLayout {

    public LandingPageView(Context context) {
        super(context);
    }

    /**
     * Draws a fresh random int on each try until findViewById finds no view with it; any int,
     * negatives included, can come out.
     */
    private int getUniqueIdForThisView() {
        int id;
        do {
            Random random = new Random();
            id = random.nextInt();
        } while (findViewById(id) != null);
        Log.i("--->", "LandingPageView getUniqueIdForThisView(): " + id);
        return id;
    }

    /**
     * Starts from one random int and counts up by one until the id is free; past Integer.MAX_VALUE
     * the int wraps to Integer.MIN_VALUE and counting goes on.
     */
    private int getAvailableId() {
        int id = new Random().nextInt();
        while (findViewById(id) != null) {
            id++;
        }
        Log.i("--->", "LandingPageView getAvailableId(): " + id);
        return id;
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        Log.i("--->", "LandingPageView setOnCloseButtonClickListener()");
        // Not supported by this view
        throw new NullPointerException();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("--->", "LandingPageView onConfigurationChanged()");
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
        }
    }
}
