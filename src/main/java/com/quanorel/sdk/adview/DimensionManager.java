/*
 * Computes on-screen rectangles and the size an ad should report. getGlobalRect and the two bounds
 * helpers return the bounds of a view or of the activity's root view. getAdSize picks among them
 * by ad kind: the full root for interstitials, the measured container area for universal ads, and
 * the publisher-set width and height otherwise.
 */
package com.quanorel.sdk.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanorel.sdk.VisxAdManager;
import com.quanorel.sdk.util.DisplayUtil;

public class DimensionManager {

    public static Rect getGlobalRect(View view) {
        Rect adViewRect = new Rect();
        view.getGlobalVisibleRect(adViewRect);
        return adViewRect;
    }

    /**
     * The context must be an Activity; any other Context fails the cast with a ClassCastException.
     */
    public static Rect getRootRect(Context context) {
        return DisplayUtil.getViewBounds(((Activity) context).findViewById(android.R.id.content).getRootView());
    }

    /**
     * Falls back to the activity's root view when no ad cell is given, so the same Activity
     * precondition applies then.
     */
    public static Rect getVisibleRect(Context context, View adCellView) {
        if (adCellView != null) {
            return DisplayUtil.getViewBounds(adCellView);
        }
        return DisplayUtil.getViewBounds(((Activity) context).findViewById(android.R.id.content).getRootView());
    }

    public static Size getAdSize(Context context, View adCellView, VisxAdManager visxAdManager) {
        int height, width;
        if (visxAdManager.isInterstitial()) {
            Rect rootRect = getRootRect(context);
            width = rootRect.width();
            height = rootRect.height();
        } 
        else if (visxAdManager.isUniversalAd()) {
            if(adCellView == null){
                adCellView = visxAdManager.getVisxAdViewContainer();
            }
            Rect globalRect = getGlobalRect(adCellView);
            // Height is only the part visible on screen, so a cell scrolled half out of view
            // reports about half its height.
            height = globalRect.height();
            // Prefer the width of the container's parent when it is attached
            View relativeLayoutParent = (View) ((RelativeLayout)visxAdManager.getVisxAdViewContainer()).getParent();
            // When attached, a parent 1080 px wide and a visible rect 300 px tall give 1080x300,
            // whatever the container's own visible width.
            if(relativeLayoutParent != null){
                width = relativeLayoutParent.getWidth();
            }
            else{
                width = globalRect.width();
            }
        } 
        else {
            height = visxAdManager.getPublisherHeight();
            width = visxAdManager.getPublisherWidth();
        }
        return new Size(width, height);
    }
}
