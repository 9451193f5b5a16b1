/*
 * Checks that VisxAdManager.Builder under Robolectric gives a ready manager when it is built from
 * an Activity context, and that a non-Activity context or a missing ad unit ID reaches the
 * callback as a fatal load failure. The ad view is built asynchronously by an advertising-id task,
 * so awaitAdView pumps the main looper task by task until the view exists.
 */
package com.quanorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.bridge.CustomWebViewClient;
import app.bridge.RequestRetryTask;

import com.quanorel.sdk.adview.VisxAdView;
import com.quanorel.sdk.util.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Building a manager. */
@RunWith(RobolectricTestRunner.class)
public class BuilderTest {

    /** Runs main-looper tasks one by one until the advertising-id task has built the ad view. */
    static void awaitAdView(VisxAdManager manager) throws InterruptedException {
        // The loop gives up after 1000 passes, so a view that never appears fails the assertions
        // that follow instead of hanging the test. The null check ends the loop as soon as the
        // view is set.
        for (int i = 0; i < 1000 && manager.adView == null; i++) {
            // An idle looper means the awaited work is still on a background thread, so a short
            // sleep gives it time to post its result before the next pass.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    @Test
    public void buildGivesReadyManagerWithViewAndRequest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingTracker tracker = new RecordingTracker();
        VisxAdManager manager = new VisxAdManager.Builder().context(activity).visxAdUnitID("913")
                .adSize(AdSize.SMARTPHONE_320x50).callback(tracker).build();
        // The ready flag is already set when build returns, before the ad view exists.
        assertTrue(manager.ready);

        awaitAdView(manager);
        // The built ad view is the first child of the container.
        assertSame(manager.adView, manager.adViewContainer.getChildAt(0));
        assertTrue(shadowOf((VisxAdView) manager.adView).getWebViewClient() instanceof CustomWebViewClient);
        assertTrue(manager.layoutRunnable instanceof RequestRetryTask);
        // A successful build fires no callback, so any recorded call here would be an error
        // report.
        assertTrue(tracker.calls.isEmpty());
    }

    @Test
    public void buildReportsMissingActivityAndAdUnit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingTracker tracker = new RecordingTracker();
        // An application context is not an Activity, so build refuses it and leaves ready false.
        VisxAdManager manager = new VisxAdManager.Builder().context(activity.getApplicationContext())
                .visxAdUnitID("913").adSize(AdSize.SMARTPHONE_320x50).callback(tracker).build();
        assertFalse(manager.ready);
        assertEquals("onAdLoadingFailed: Parameter context has to be a valid Activity context. fatal=true",
                tracker.calls.get(0));

        // The same tracker keeps collecting calls, so this second failure lands at index 1.
        new VisxAdManager.Builder().context(activity).adSize(AdSize.SMARTPHONE_320x50).callback(tracker).build();
        assertEquals("onAdLoadingFailed: Please provide a valid AdKit Ad Unit ID. fatal=true", tracker.calls.get(1));
    }
}
