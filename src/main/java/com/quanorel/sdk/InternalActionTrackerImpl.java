/*
 * Sits between the ad manager and the app's ActionTracker, forwarding most callbacks to
 * adManager.actionTracker and adding its own work. A finished load enables resizing, starts a
 * pending refresh, and injects MRAID placement dimensions and the placement effect. A failed load
 * counts down layoutStep, then either gives up, stops refreshing on a fatal error, or retries
 * after one second with a RequestRetryTask. handleResponse routes a server response by content
 * type, either to backfilling mediation or to processAd.
 */
package com.quanorel.sdk;

import app.bridge.RequestRetryTask;

import android.util.Log;

import com.quanorel.sdk.backfilling.BackfillingMediationHandler;
import com.quanorel.sdk.view.category.ActionTracker;

/**
 * The internal implementation of the ActionTracker.
 */
public class InternalActionTrackerImpl implements ActionTracker {
    public final VisxAdManager adManager;

    /**
     * Default constructor
     *
     * @param internalTracker VisxAdManager
     */
    public InternalActionTrackerImpl(VisxAdManager internalTracker) {
        this.adManager = internalTracker;
    }

    /**
     * Forwards adManager itself rather than the manager argument.
     */
    @Override
    public void onAdRequestStarted(VisxAdManager manager) {
        adManager.actionTracker.onAdRequestStarted(adManager);
    }
    
    /**
     * Only logs; responses are reported to the app from handleResponse instead.
     */
    @Override
    public void onAdResponseReceived(VisxAdManager manager, String message) {
        Log.i("InternalActionTrackerImpl", "ext onAdResponse received called, should NOT HAPPEN");
    }

    @Override
    public void onAdLoadingStarted(VisxAdManager manager) {
        adManager.actionTracker.onAdLoadingStarted(manager);
    }
    
    @Override
    public void onAdLoadingFinished(VisxAdManager manager, String message) {
        adManager.actionTracker.onAdLoadingFinished(manager, message);
        // From here AutoRefreshTask resets the layout on each run; a later failure turns this off
        // again.
        adManager.resizeEnabled = true;

        // A refresh requested before this load finished is started now, using the stored interval.
        if (adManager.refreshPending) {
            adManager.refresh(adManager.refreshInterval);
        }

        // Both the container and the view must exist, since the script goes into the view and the
        // fallback size comes from the container.
        if (adManager.adViewContainer != null && adManager.adView != null) {
            String width = String.valueOf(adManager.adWidth);
            String height = String.valueOf(adManager.adHeight);
            String relativeW = String.valueOf(adManager.adViewContainer.getWidth());
            String relativeH = String.valueOf(adManager.adViewContainer.getHeight());

            // Log the values in one line
            String logMessage = "VisxAdView setDimensions() " +
                    "Web W:" + width + " " +
                    "Web H: " + height + ' ' +
                    "ViewPort W: " + relativeW + ' ' +
                    "ViewPort H: " + relativeH;

            Log.i("--->", logMessage);

            // A real ad size is passed as both pairs. If either side is 1 or less, such as a
            // height of 0, the container's measured width and height form the second pair instead.
            if (Integer.parseInt(height) > 1 && Integer.parseInt(width) > 1) {
                adManager.adView.injectJs("mraid.initPlacementDimensions(" + width + ", " + height + ", "
                        + width + ", + " + height + ");");
            } else {
                adManager.adView.injectJs("mraid.initPlacementDimensions(" + width + ", " + height + ", "
                        + relativeW + ", + " + relativeH + ");");
            }
        }

        if (adManager.adViewContainer != null && adManager.adView != null) {
            // The effect script is injected after the dimensions script.
            adManager.adView.injectJs(adManager.adView.createEffectJs(adManager.getCreativePlacementEffect()));
        }
    }

    @Override
    public void onAdLoadingFailed(VisxAdManager manager, String message,
                                  boolean fatal) {
        // Stops AutoRefreshTask from resetting the layout until a later load finishes.
        adManager.resizeEnabled = false;

        // A null message yields empty text; otherwise the message is prefixed with " Error
        // message: " before it goes to the tracker.
        String str_fatal = "";
        if (message != null) {
            str_fatal = " Error message: " + message;
        }

        // Any queued retry is cancelled first, so a new failure never leaves two retries pending.
        adManager.mainHandler.removeCallbacks(adManager.layoutRunnable);
        // Every failure uses one try, fatal or not. For example, with layoutStep 3 the first two
        // non-fatal failures retry. The third brings it to 0, which reports the failure once and
        // schedules nothing.
        --adManager.layoutStep;
        if (adManager.layoutStep <= 0) {
            Log.e("YMNSDK", "Maximum number of request tries exceeded, aborting.");

            adManager.actionTracker.onAdLoadingFailed(adManager, str_fatal, fatal);
            return;
        }

        // A fatal error is reported once, stops the auto-refresh loop and drops any pending
        // refresh, with no retry.
        if (fatal) {
            adManager.actionTracker.onAdLoadingFailed(adManager, str_fatal, true);
            if (adManager.autoRefreshHandler != null && adManager.autoRefreshTask != null) {
                adManager.autoRefreshHandler.removeCallbacks(adManager.autoRefreshTask);
            }
            adManager.refreshPending = false;
            return;
        }

        Log.e("YMNSDK", "Failed to load ad, waiting to start next try in 1 seconds." + str_fatal);
        // A fresh RequestRetryTask replaces the cancelled one and runs after 1000 ms on
        // mainHandler; the tracker is told the failure is not fatal.
        adManager.layoutRunnable = new RequestRetryTask(adManager);
        adManager.mainHandler.postDelayed(adManager.layoutRunnable, 1000);
        adManager.actionTracker.onAdLoadingFailed(adManager, str_fatal, false);
    }

    @Override
    public void onAdClicked() {}

    @Override
    public void onAdLeftApplication() {}

    /**
     * format must not be null, since it is compared with equals. The failure calls below pass a
     * null manager because onAdLoadingFailed never reads that argument.
     */
    public void handleResponse(String response, String format) {
        // Null and empty responses are non-fatal failures, so each uses up one of the layoutStep
        // tries.
        if (response == null) {
            onAdLoadingFailed(null, "received null response from ad server", false);
            return;
        } else if (response.length() <= 0) {
            onAdLoadingFailed(null, "received empty response from ad server", false);
            return;
        }

        // Formats are matched exactly; any type other than these two is reported as a fatal
        // failure, which ends auto refresh.
        if (format.equals("application/json")) {

            // JSON responses go to backfilling mediation. The container is cleared and the current
            // bridge destroyed before the handler is built from the raw response.
            adManager.adViewContainer.removeAllViews();

            if (adManager.legacyVideoHandler != null) {
                Log.i("--->", "LegacyVideoViewHandler videoComplete()");
                if (adManager.legacyVideoHandler.videoContainer != null) {
                    adManager.legacyVideoHandler.videoContainer.stopPlayback();
                }
            }

            if (adManager.javaScriptBridge != null)
                adManager.javaScriptBridge.destroy();

            adManager.backfillingHandler = new BackfillingMediationHandler(response,
                    adManager.context, adManager.adViewContainer, adManager, adManager.internalTracker, adManager.adActionTracker);

        } else if (format.equals("text/html")) {
            // HTML is reported to the app here, then marked as received and stored as omsdkScript.
            adManager.actionTracker.onAdResponseReceived(adManager, "Received an ad to render.");
            adManager.adReceived = true;

            adManager.omsdkScript = response;

            // processAd runs only when an ad size is set. Any Exception or Error it throws is
            // logged and not rethrown, so no failure callback follows.
            if (adManager.adSize != null) {
                try {
                    adManager.processAd();
                } catch (RuntimeException e) {
                    Log.e("InternalActionTrackerImpl", "VIS.X SDK failed : RuntimeException.", e);
                } catch (Exception e) {
                    Log.e("InternalActionTrackerImpl", "VIS.X SDK failed : Caught Exception.", e);
                } catch (Error e) {
                    Log.e("InternalActionTrackerImpl", "VIS.X SDK failed : Uncaught Error.", e);
                }
            }
        } else
            onAdLoadingFailed(null, "Content type of the response not recognized", true);
    }
}
