package com.quanorel.sdk.view.category;

import com.quanorel.sdk.VisxAdManager;

/**
 * Callbacks for the stages of one ad request, from request start through response, content load,
 * success or failure, and later clicks. Several methods receive the ad manager so one tracker can
 * serve more than one manager. Implementations return nothing, so none can alter the flow.
 */
public interface ActionTracker {

    /**
     * Called when ad request is being initiated
     *
     * @param adManager the ad manager initiating the request
     */
    void onAdRequestStarted(VisxAdManager adManager);

    /**
     * Called when ad server response is received
     *
     * @param adManager   the ad manager
     */
    void onAdResponseReceived(VisxAdManager adManager, String adServerUrl);

    /**
     * Called when ad content loading starts
     *
     * @param adManager the ad manager
     */
    void onAdLoadingStarted(VisxAdManager adManager);

    /**
     * Called when ad content loading completes successfully
     *
     * @param adManager the ad manager
     */
    void onAdLoadingFinished(VisxAdManager adManager, String htmlContent);

    /**
     * Called when ad loading fails
     *
     * @param adManager  the ad manager
     * @param reason    the failure reason
     */
    void onAdLoadingFailed(VisxAdManager adManager, String reason, boolean isFirstAd);

    /**
     * Called when ad is clicked
     */
    void onAdClicked();

    /**
     * Called when the ad makes the user leave the application
     */
    void onAdLeftApplication();

}
