/*
 * Gives every ActionTracker callback an empty body, so an instance can be passed wherever a
 * tracker is required and each event returns at once without side effects.
 */
package com.quanorel.sdk.view.category;

import com.quanorel.sdk.VisxAdManager;

public class IdleActionTracker implements ActionTracker {

    @Override
    public void onAdRequestStarted(VisxAdManager adManager) {
    }

    @Override
    public void onAdResponseReceived(VisxAdManager adManager, String adServerUrl) {
    }

    @Override
    public void onAdLoadingStarted(VisxAdManager adManager) {
    }

    @Override
    public void onAdLoadingFinished(VisxAdManager adManager, String htmlContent) {
    }

    /**
     * Failures are dropped too, whatever the reason or isFirstAd value.
     */
    @Override
    public void onAdLoadingFailed(VisxAdManager adManager, String reason, boolean isFirstAd) {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdLeftApplication() {
    }

}
