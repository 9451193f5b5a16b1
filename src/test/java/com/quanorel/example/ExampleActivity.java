/*
 * Host Activity for the example run: it gives Robolectric an app label and a battery broadcast,
 * sets an empty RelativeLayout and, once that layout has been laid out, builds a VisxAdManager for
 * ad unit 913 and adds its container to the layout. ExampleRun polls manager, so it stays null
 * until the posted showBanner has run.
 */
package com.quanorel.example;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.quanorel.sdk.VisxAdManager;
import com.quanorel.sdk.util.AdSize;
import com.quanorel.sdk.view.category.ActionTracker;

/** The README's example: a host Activity showing a 320x50 banner. */
public class ExampleActivity extends Activity {
    /**
     * Set on the main thread in showBanner; null before the posted runnable runs.
     */
    public VisxAdManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // What a device and the host app's manifest give, which Robolectric does not.
        getApplicationInfo().nonLocalizedLabel = "Example host";
        // Sent sticky so that a later registration for battery changes gets level 80 of scale 100
        // right away.
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);
        // Built once the layout has its size, which the banner's width is taken from.
        layout.post(() -> showBanner(layout));
    }

    void showBanner(RelativeLayout layout) {
        manager = new VisxAdManager.Builder()
                .context(this)
                .visxAdUnitID("913")
                .adSize(AdSize.SMARTPHONE_320x50)
                .callback(new ActionTracker() {
                    // Each callback prints its name and message. The fatal flag of
                    // onAdLoadingFailed is not printed.
                    @Override public void onAdRequestStarted(VisxAdManager m) { print("onAdRequestStarted", ""); }
                    @Override public void onAdResponseReceived(VisxAdManager m, String s) { print("onAdResponseReceived", s); }
                    @Override public void onAdLoadingStarted(VisxAdManager m) { print("onAdLoadingStarted", ""); }
                    @Override public void onAdLoadingFinished(VisxAdManager m, String s) { print("onAdLoadingFinished", s); }
                    @Override public void onAdLoadingFailed(VisxAdManager m, String s, boolean fatal) { print("onAdLoadingFailed", s); }
                    @Override public void onAdClicked() { print("onAdClicked", ""); }
                    @Override public void onAdLeftApplication() { print("onAdLeftApplication", ""); }
                })
                .build();
        layout.addView(manager.getVisxAdViewContainer());
    }

    /**
     * Prints lines such as "ActionTracker.onAdLoadingStarted " to standard output, where the test
     * run shows them.
     */
    static void print(String callback, String message) {
        System.out.println("ActionTracker." + callback + " " + message);
    }
}
