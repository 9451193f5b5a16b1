/*
 * Satisfies AdActionTracker with empty methods, so interstitial, landing page and resize events
 * return immediately without touching any state.
 */
package com.quanorel.sdk.view.category;

import com.quanorel.sdk.mraid.EnhancedMraidProperties;

/**
 * Idle implementation of AdActionTracker that ignores all events.
 */
public class IdleAdActionTracker implements AdActionTracker {

    @Override
    public void onInterstitialClosed() {
    }

    @Override
    public void onLandingPageOpened(boolean isOriginalAd) {
    }

    @Override
    public void onLandingPageClosed() {
    }

    /**
     * Resize geometry and close-button position are accepted but discarded, and no bounds are
     * checked.
     */
    @Override
    public void onAdResized(int x, int y, int width, int height, EnhancedMraidProperties.CloseButtonPosition position) {
    }

    @Override
    public void onResizedAdClosed() {
    }

}
