/*
 * Robolectric tests that drive a VisxAdManager, shown through AdHarness, through refresh timing,
 * pause and resume, stopping on touch, prefetch then render, teardown through the container's
 * onDestroy, viewability and exposure reports, volume and audio focus, and layout changes. Most
 * assertions count either the JavaScript URLs the SDK loaded into its web view or the requests the
 * ad server recorded. Because of that, each check needs the main looper to be run first with
 * advance, AdHarness.idle, frame or runUntil. Each test builds its own AdHarness.
 */
package com.quanorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.quanorel.sdk.adview.VisxAdView;
import com.quanorel.sdk.adview.VisxAdViewContainer;
import com.quanorel.sdk.util.AdSize;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manager's and the view's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * As a JUnit rule, the server is set up around each test, so every test starts with its own
     * list of recorded ad requests.
     */
    @Rule
    public final AdHarness.Server server = new AdHarness.Server();

    /**
     * Moves the paused main looper's clock forward by this many seconds and runs every message
     * that falls due in that window, so delayed refresh work runs without real waiting.
     */
    static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Matches by plain substring, so "mraid.exposureChange(" counts every exposure call whatever
     * its arguments, and a call loaded twice counts twice.
     */
    static long count(String part) {
        return AdHarness.loadedUrls().stream().filter(url -> url.contains(part)).count();
    }

    /**
     * Ad requests are answered over HTTPS off the main thread, so advancing the clock alone may
     * not yet show the new request; this keeps running until at least n requests have arrived.
     */
    void awaitRequests(int n) {
        AdHarness.runUntil(() -> server.adServer.requests.size() >= n);
    }

    @Test
    public void refreshRequestsAgainPausesResumesAndStopsOnTouch() {
        AdHarness host = new AdHarness();
        VisxAdManager manager = host.show("913", AdSize.SMARTPHONE_320x50);
        // With refresh(3), the assertions place the first reload between 7 and 8 seconds later:
        // there is still one request after advance(7), and a second appears after one more second.
        manager.refresh(3);
        advance(7);
        assertEquals(1, server.adServer.requests.size());
        advance(1);
        awaitRequests(2);
        assertEquals(2, server.adServer.requests.size());

        // pause injects vid.pause() exactly once and holds reloads, so the count stays at 2
        // through 20 seconds; after resume, the next reload arrives within 8 seconds.
        manager.pause();
        AdHarness.idle();
        assertEquals(1, count("vid.pause()"));
        advance(20);
        assertEquals(2, server.adServer.requests.size());
        manager.resume();
        advance(8);
        awaitRequests(3);
        assertEquals(3, server.adServer.requests.size());

        VisxAdView view = manager.adView;
        // A touch down on the ad view stops the creative's duration timer and clears
        // refreshPending, and no reload follows in the next 20 seconds.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AdHarness.idle();
        assertEquals(1, count("non_mraid.stopDurationTimer()"));
        assertFalse(manager.refreshPending);
        advance(20);
        assertEquals(3, server.adServer.requests.size());
    }

    @Test
    public void prefetchedAdStaysHiddenUntilRendered() {
        AdHarness host = new AdHarness();
        // With prefetchAd, the ad is fetched but the container stays GONE and htmlContent stays
        // null until renderAd.
        manager(host, new VisxAdManager.Builder().prefetchAd());
        VisxAdManager manager = host.manager;
        // Waits on omsdkScript rather than htmlContent, because htmlContent is only filled by
        // renderAd.
        AdHarness.runUntil(() -> manager.omsdkScript != null);
        assertEquals(View.GONE, manager.getVisxAdViewContainer().getVisibility());
        assertNull(manager.htmlContent);

        manager.renderAd();
        assertEquals(View.VISIBLE, manager.getVisxAdViewContainer().getVisibility());
        assertTrue(manager.htmlContent.contains("Ad unit 913"));
        // The first render uses the prefetched response, so no second request is made.
        assertEquals(1, server.adServer.requests.size());

        // Moving lastLoadTime back by 300 seconds makes the next renderAd send a new request
        // instead of reusing the fetched ad, as the second request shows.
        manager.lastLoadTime.add(Calendar.SECOND, -300);
        manager.renderAd();
        awaitRequests(2);
        assertEquals(2, server.adServer.requests.size());

        // A second manager whose loadAd is called straight after build, before its ad view exists,
        // must still keep its container hidden.
        AdHarness early = new AdHarness();
        manager(early, new VisxAdManager.Builder().prefetchAd());
        early.manager.loadAd(); // before its ad view exists
        assertEquals(View.GONE, early.manager.getVisxAdViewContainer().getVisibility());
    }

    /**
     * Builds a manager for ad unit "913" bound to the host's activity and tracker and adds its
     * container to the host layout; the builder passed in carries per-test options such as
     * prefetchAd.
     */
    static void manager(AdHarness host, VisxAdManager.Builder builder) {
        host.manager = builder.context(host.activity).visxAdUnitID("913").adSize(AdSize.SMARTPHONE_320x50)
                .callback(host.tracker).build();
        host.layout.addView(host.manager.getVisxAdViewContainer());
    }

    @Test
    public void destroyingTheContainerStopsEverything() {
        AdHarness host = new AdHarness();
        VisxAdManager manager = host.show("913", AdSize.SMARTPHONE_320x50);
        // Starting a refresh and unmuting first makes the refresh task, the volume observer and
        // the audio focus request exist, so each assertion after onDestroy checks that one of them
        // was released.
        manager.refresh(8);
        manager.javaScriptBridge.visxVideoWasUnmuted();
        assertNotNull(manager.volumeObserver);
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);

        // Container teardown reaches into the manager: refresh and layout callbacks are removed,
        // the settings observer is unregistered, audio focus is abandoned and audioFocusHandler
        // and adSession are cleared.
        manager.getVisxAdViewContainer().onDestroy();
        assertFalse(manager.autoRefreshHandler.hasCallbacks(manager.autoRefreshTask));
        assertFalse(manager.mainHandler.hasCallbacks(manager.layoutRunnable));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(Settings.System.CONTENT_URI).contains(manager.volumeObserver));
        assertNull(manager.audioFocusHandler);
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusRequest());
        assertNull(manager.adSession);
        // Muting after teardown, with audioFocusHandler already null, must return normally; the
        // test fails if it throws.
        manager.javaScriptBridge.visxVideoWasMuted();
    }

    @Test
    public void viewabilityAndExposureAreReportedOnChange() {
        AdHarness host = new AdHarness();
        VisxAdManager manager = host.show("913", AdSize.SMARTPHONE_320x50);
        // Waits for the first viewable report and a 100 percent exposure report, then takes both
        // counts as the baseline.
        AdHarness.runUntil(() -> count("non_mraid.setViewable(true)") > 0 && count("mraid.exposureChange(100.0") > 0);
        long viewable = count("non_mraid.setViewable(true)");
        long exposures = count("mraid.exposureChange(");
        // Sleeping 400 ms of wall time and idling again gives any further checks time to run;
        // equal counts afterwards show an unchanged view is not reported again.
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        AdHarness.idle();
        assertEquals(viewable, count("non_mraid.setViewable(true)"));
        assertEquals(exposures, count("mraid.exposureChange("));

        // Hiding the ad view leads to exactly one setViewable(false).
        manager.adView.setVisibility(View.INVISIBLE);
        AdHarness.idle();
        assertEquals(1, count("non_mraid.setViewable(false)"));
    }

    @Test
    public void volumeIsSentAndAudioFocusFollowsTheVideo() {
        AdHarness host = new AdHarness();
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        // The music stream is set to its maximum before the ad is shown, so the first volume value
        // sent is 1.0 and muting it later gives 0.0.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        VisxAdManager manager = host.show("913", AdSize.SMARTPHONE_320x50);
        assertEquals(1, count("mraid.setVolumeValue(1.0)"));
        assertTrue(count("mraid.fireEvent('volumeChange')") >= 1);

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The change is announced on the settings URI the volume observer watches, which yields a
        // single 0.0 report.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        AdHarness.idle();
        assertEquals(1, count("mraid.setVolumeValue(0.0)"));

        // Unmuting the video requests transient audio focus.
        manager.javaScriptBridge.visxVideoWasUnmuted();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest.getFocusGain());
        // Checks each way the video can give up focus: unmute first so a fresh request exists,
        // keep it, run the release, and check that the same request object was the one abandoned.
        for (Runnable release : new Runnable[]{manager.javaScriptBridge::visxVideoWasMuted,
                manager.javaScriptBridge::visxVideoWasCanceled, manager.javaScriptBridge::visxVideoFinished}) {
            manager.javaScriptBridge.visxVideoWasUnmuted();
            Object request = manager.audioFocusHandler.focusRequest;
            release.run();
            assertEquals(request, shadowOf(audio).getLastAbandonedAudioFocusRequest());
        }
    }

    @Test
    public void sizesRotationAndClosing() {
        AdHarness host = new AdHarness();
        // Built without being attached, so htmlContent stays null after the fetch; adding the
        // container to the layout then loads the creative and reports onAdLoadingStarted exactly
        // once.
        VisxAdManager manager = new VisxAdManager.Builder().context(host.activity).visxAdUnitID("913")
                .adSize(AdSize.SMARTPHONE_320x50).callback(host.tracker).build();
        host.manager = manager;
        AdHarness.runUntil(() -> manager.omsdkScript != null);
        assertNull(manager.htmlContent);
        host.layout.addView(manager.getVisxAdViewContainer());
        AdHarness.idle();
        assertTrue(manager.htmlContent.contains("Ad unit 913"));
        assertEquals(1, host.tracker.calls.stream().filter("onAdLoadingStarted"::equals).count());
        host.finishPage();

        VisxAdView view = manager.adView;
        // sizeChange reports pixel sizes divided by density and rounded; for example, at density
        // 2.0 a 300x100 px view reports width 150 and height 50.
        float density = view.density;
        view.setLayoutParams(new RelativeLayout.LayoutParams(300, 100));
        AdHarness.frame();
        assertEquals(1, count("'sizeChange', {'width':" + Math.round(300 / density) + ", 'height':" + Math.round(100 / density)));
        // Between onAnimationStart and onAnimationEnd, size changes are held back: the 200x60 size
        // is missing after the frame and reported once after the animation ends.
        view.onAnimationStart();
        view.setLayoutParams(new RelativeLayout.LayoutParams(200, 60));
        AdHarness.frame();
        assertEquals(0, count("'width':" + Math.round(200 / density) + ", 'height':" + Math.round(60 / density)));
        view.onAnimationEnd();
        AdHarness.idle();
        assertEquals(1, count("'width':" + Math.round(200 / density) + ", 'height':" + Math.round(60 / density)));

        // With adHeight set to 1, a landscape configuration change makes the ad view's layout
        // height equal the root view's height.
        manager.adHeight = 1;
        Configuration landscape = new Configuration(host.activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        manager.getVisxAdViewContainer().dispatchConfigurationChanged(landscape);
        AdHarness.frame();
        View root = host.activity.findViewById(android.R.id.content).getRootView();
        assertEquals(root.getHeight(), view.getLayoutParams().height);

        // The keyboard is shown for the ad view, the container is shrunk to 0x0, and after a frame
        // the keyboard must be hidden.
        InputMethodManager keyboard = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view, 0);
        VisxAdViewContainer container = manager.getVisxAdViewContainer();
        container.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        AdHarness.frame();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
