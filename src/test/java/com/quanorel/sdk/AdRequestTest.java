/*
 * Robolectric tests of the ad request path against the AdServer on port 443. They cover the query
 * the SDK sends, how the returned HTML is loaded with the OM script ahead of it and MRAID setup
 * injected, the callbacks the host sees, the failure messages for other status codes and for no
 * network, and mediation backfill through ExampleMediationAdapter. Each case uses its own
 * AdHarness, so its tracker records only its own calls.
 */
package com.quanorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.quanorel.sdk.util.AdSize;
import com.quanorel.stub.ExampleMediationAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Request, receive and show an ad; the server's other answers; backfilling. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    @Rule
    public final AdHarness.Server server = new AdHarness.Server();

    @Test
    public void htmlAdIsRequestedWrappedLoadedAndReady() {
        AdHarness host = new AdHarness();
        HashMap<String, String> custom = new HashMap<>();
        custom.put("age group", "30");
        VisxAdManager manager = new VisxAdManager.Builder().context(host.activity).visxAdUnitID("913")
                .adSize(AdSize.SMARTPHONE_320x50).callback(host.tracker).customTargetParams(custom).build();
        host.layout.addView(manager.getVisxAdViewContainer());
        host.manager = manager;
        manager.doNotTrack = true; // as for a user who limited ad tracking
        AdHarness.runUntil(() -> manager.htmlContent != null);

        // The first recorded request's query. A custom targeting key is sent with a targeting.
        // prefix and kept as is, space included, and the app label set in AdHarness arrives as an.
        Map<String, String> query = server.adServer.requests.get(0);
        assertEquals("913", query.get("auid"));
        assertEquals("30", query.get("targeting.age group"));
        assertEquals("Example host", query.get("an"));
        assertEquals("adkit_sdk_android", query.get("wrapperType"));
        assertEquals("1", query.get("dnt"));

        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(manager.adView).getLastLoadDataWithBaseURL();
        // The OM bridge script must come before the creative's own text in the loaded HTML.
        int omsdk = loaded.data.indexOf("omidBridge");
        assertTrue(omsdk > 0 && omsdk < loaded.data.indexOf("Ad unit 913"));
        // The injected MRAID setup must set density, placement dimensions, the inline placement
        // type and feature support.
        for (String call : new String[]{"mraid.setDensity(", "mraid.initPlacementDimensions(",
                "internal.setPlacementType('inline')", "internal.setFeatureSupport("}) {
            assertTrue(call, manager.injectedScript.contains(call));
        }

        host.finishPage();
        List<String> urls = AdHarness.loadedUrls();
        assertTrue(urls.contains("javascript:" + manager.injectedScript));
        // default must be set before ready fires, and the host must see the four callbacks in this
        // order with no failure.
        assertTrue(urls.indexOf("javascript:mraid.setState('default');") < urls.indexOf("javascript:mraid.fireEvent('ready');"));
        assertEquals(List.of("onAdRequestStarted", "onAdResponseReceived: Received an ad to render.",
                "onAdLoadingStarted", "onAdLoadingFinished: HTML Ad loaded in the VisxAdViewContainer."), host.tracker.calls);
    }

    @Test
    public void otherAnswersShowMarkupOrReportFailures() {
        AdHarness adm = new AdHarness();
        adm.request("adm", AdSize.SMARTPHONE_320x50);
        assertTrue(adm.manager.htmlContent.contains("Ad unit adm"));

        // Each row pairs the ad unit sent with the message and fatal flag expected. 500 is the one
        // case that is not fatal, and 429 gets the generic unhandled-status text.
        String[][] failures = {
                {"204", "There is currently no ad available.", "true"},
                {"404", "The requested ad space could not be found.", "true"},
                {"429", "Unhandled status code: 429", "true"},
                {"500", "An internal server error occurred.", "false"}};
        for (String[] failure : failures) {
            AdHarness host = new AdHarness();
            host.request(failure[0], AdSize.SMARTPHONE_320x50);
            assertTrue(host.tracker.calls.toString(), host.tracker.calls.contains(
                    "onAdLoadingFailed:  Error message: " + failure[1] + " fatal=" + failure[2]));
        }

        // With no active network the request fails at once, so the only recorded call is the fatal
        // failure and no onAdRequestStarted.
        AdHarness offline = new AdHarness();
        ConnectivityManager connectivity = (ConnectivityManager) offline.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        offline.request("913", AdSize.SMARTPHONE_320x50);
        assertEquals(List.of("onAdLoadingFailed: No network connection found. fatal=true"), offline.tracker.calls);
    }

    @Test
    public void fallbackAnswerLoadsTheNamedAdapter() {
        AdHarness host = new AdHarness();
        VisxAdManager manager = host.request("fallback", AdSize.SMARTPHONE_320x50);
        // The fallback answer makes the manager load the adapter it names. The adapter gets
        // placement example-unit and width 320, and its view is added to the container.
        ExampleMediationAdapter adapter = (ExampleMediationAdapter) manager.backfillingHandler.currentAdapter;
        assertEquals("example-unit", adapter.placementId);
        assertEquals(320, adapter.sizes.get(0)[0]);
        assertTrue(manager.getVisxAdViewContainer().indexOfChild(adapter.adView) >= 0);
        assertTrue(host.tracker.calls.contains(
                "onAdLoadingFinished: Ad successfully loaded through the GoogleAds Manager SDK."));

        // initNextMediationAdapter moves on to the second placement. showModalInterstitial is
        // passed to that adapter, and stop clears its ad view.
        manager.initNextMediationAdapter();
        adapter = (ExampleMediationAdapter) manager.backfillingHandler.currentAdapter;
        assertEquals("example-unit-2", adapter.placementId);
        manager.showModalInterstitial();
        assertTrue(adapter.shown);
        manager.stop();
        assertEquals(null, adapter.adView);

        AdHarness next = new AdHarness();
        adapter = (ExampleMediationAdapter) next.request("fallback", AdSize.SMARTPHONE_320x50).backfillingHandler.currentAdapter;
        assertEquals("example-unit", adapter.placementId);
        // A mediation answer with no placement or size makes the adapter fail, which is reported
        // as a non-fatal failure that carries the adapter's message.
        next.manager.internalTracker.handleResponse("{\"mediation\":[{\"className\":\"ExampleMediationAdapter\","
                + "\"packageName\":\"com.quanorel.stub\"}]}", "application/json");
        assertTrue(next.tracker.calls.toString(), next.tracker.calls.contains("onAdLoadingFailed:  Error message: "
                + "Currently no ad available with Google Ads SDK. Error Message : no size for null fatal=false"));
    }
}
