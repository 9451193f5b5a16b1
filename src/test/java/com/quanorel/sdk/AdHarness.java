package com.quanorel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import app.bridge.CustomWebViewClient;

import com.quanorel.sdk.adview.VisxAdView;
import com.quanorel.sdk.util.AdSize;
import com.quanorel.stub.AdServer;

import com.quanorel.sdk.view.category.AdActionTracker;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helper: plays the host app against the stand-in ad server, as a device and the WebView would
 * (the app label, the sticky battery broadcast, the page-finished call).
 */
public class AdHarness {
    public final Activity activity;
    public final RelativeLayout layout;
    public final RecordingTracker tracker = new RecordingTracker();
    public VisxAdManager manager;

    public AdHarness() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getApplicationInfo().nonLocalizedLabel = "Example host";
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        layout = new RelativeLayout(activity);
        activity.setContentView(layout);
    }

    /** Builds the manager, puts its container in the layout and waits for the server's answer. */
    public VisxAdManager request(String adUnit, AdSize size) {
        manager = new VisxAdManager.Builder().context(activity).visxAdUnitID(adUnit).adSize(size)
                .callback(tracker).build();
        layout.addView(manager.getVisxAdViewContainer());
        runUntil(() -> manager.htmlContent != null || manager.backfillingHandler != null
                || tracker.calls.stream().anyMatch(call -> call.startsWith("onAdLoadingFailed")));
        return manager;
    }

    /** Requests an HTML ad and finishes its page as the WebView would. */
    public VisxAdManager show(String adUnit, AdSize size) {
        request(adUnit, size);
        finishPage();
        return manager;
    }

    public void finishPage() {
        VisxAdView view = manager.adView;
        ((CustomWebViewClient) shadowOf(view).getWebViewClient()).onPageFinished(view, "https://mobile-sdk-android.adkit.example");
        frame();
    }

    /** Runs the main looper through the next frame, where views are laid out. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Gives the manager an AdActionTracker that records the names of its calls. */
    public List<String> recordAdActions() {
        List<String> calls = new ArrayList<>();
        manager.setAdActionTracker((AdActionTracker) Proxy.newProxyInstance(AdActionTracker.class.getClassLoader(),
                new Class<?>[]{AdActionTracker.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        return calls;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The URLs (and javascript: calls) that the SDK loaded into its VisxAdView, in order. */
    public static List<String> loadedUrls() {
        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("--->")) {
            if (item.type == Log.INFO && item.msg.startsWith("VisxAdView loadUrl(): ")) {
                urls.add(item.msg.substring("VisxAdView loadUrl(): ".length()));
            }
        }
        return urls;
    }

    /** Starts the stand-in ad server around each test. */
    public static class Server extends ExternalResource {
        public AdServer adServer;

        @Override
        protected void before() throws Exception {
            adServer = AdServer.start(443);
        }

        @Override
        protected void after() {
            adServer.stop();
        }
    }
}
