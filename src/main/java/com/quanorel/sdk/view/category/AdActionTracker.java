package com.quanorel.sdk.view.category;

import com.quanorel.sdk.mraid.EnhancedMraidProperties;

/**
 * Interface for tracking ad lifecycle events and user interactions.
 */
public interface AdActionTracker {

    /**
     * Called when interstitial ad is closed
     */
    void onInterstitialClosed();

    /**
     * Called when landing page is opened
     */
    void onLandingPageOpened(boolean isOriginalAd);

    /**
     * Called when landing page is closed
     */
    void onLandingPageClosed();

    /**
     * Called when ad is resized
     */
    void onAdResized(int x, int y, int width, int height, EnhancedMraidProperties.CloseButtonPosition position);

    /**
     * Called when resized ad is closed
     */
    void onResizedAdClosed();

}
