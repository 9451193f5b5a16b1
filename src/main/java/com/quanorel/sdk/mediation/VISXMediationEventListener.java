package com.quanorel.sdk.mediation;

import android.view.ViewGroup;

import com.quanorel.sdk.InternalActionTrackerImpl;
import com.quanorel.sdk.VisxAdManager;
import com.quanorel.sdk.adview.VisxAdViewContainer;
import com.quanorel.sdk.view.category.AdActionTracker;

/**
 * Bridges mediation adapter events into the VISX SDK trackers; every member but adActionTracker is
 * null-checked before use.
 */
public class VISXMediationEventListener {

    public final AdActionTracker adActionTracker;
    public final VisxAdViewContainer adViewContainer;
    public final InternalActionTrackerImpl internalActionTracker;
    public final VisxAdManager adManager;

    public VISXMediationEventListener(VisxAdViewContainer adViewContainer, InternalActionTrackerImpl internalActionTracker,
                                      AdActionTracker adActionTracker, VisxAdManager adManager) {
        this.adViewContainer = adViewContainer;
        this.internalActionTracker = internalActionTracker;
        this.adActionTracker = adActionTracker;
        this.adManager = adManager;
    }

    /**
     * Method called when mediation ad need to load ad view & show it in VISX SDK.
     * @param adView containing mediation ad/ads.
     */
    public void showAd(ViewGroup adView) {
        if(adViewContainer != null && adView != null) {
            adViewContainer.addCustomView(adView);
        }
    }

    /**
     * Method called after mediation ad loaded in adContainer.
     */
    public void onAdLoaded() {
        if(internalActionTracker != null) {
            // The success message always names the GoogleAds Manager SDK, whichever adapter
            // triggered the load.
            internalActionTracker.onAdLoadingFinished(adManager, "Ad successfully loaded through the GoogleAds Manager SDK.");
        }
    }

    /**
     * Method called after mediation ad left application.
     */
    public void onAdLeftApplication() {
        // Unlike the other callbacks, adActionTracker is used without a null check, so a listener
        // built with a null tracker throws here.
        adActionTracker.onLandingPageOpened(true);
    }

    /**
     * Method called when mediation ad loading fails.
     *
     * @param errorMessage error message for VISX SDK.
     */
    public void onAdLoadingFailed(String errorMessage) {
        if(internalActionTracker != null) {
            // Passes false as the last argument, and the message always names the Google Ads SDK.
            internalActionTracker.onAdLoadingFailed(adManager, "Currently no ad available with Google Ads SDK. Error Message : "
                    + errorMessage, false);
        }
    }

    /**
     * Method called when we need to initialize next mediation adapter.
     */
    public void initNextMediationAdapter() {
        // Moves on to the next adapter only when an ad manager is present; otherwise the call is
        // silently ignored.
        if(adManager != null) {
            adManager.initNextMediationAdapter();
        }
    }
}
