/*
 * Runs the SDK's bundled mraid.js in a Rhino engine, with the manager's three bridge objects bound
 * as globals. The first test checks that calls from the creative reach native code and that native
 * calls reach the creative's listeners. Native-to-creative calls are replayed by evaluating the
 * last javascript:mraid. URL the SDK loaded. A second test checks that the web view client serves
 * mraid.js from the app's assets and answers the favicon with status 204.
 */
package com.quanorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.bridge.CustomWebViewClient;

import com.quanorel.sdk.mraid.MraidProperties;
import com.quanorel.sdk.util.AdSize;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;

/** mraid.js against the SDK's real bridges, and the scripts the client serves. */
@RunWith(RobolectricTestRunner.class)
public class MraidScriptTest {
    @Rule
    public final AdHarness.Server server = new AdHarness.Server();
    /**
     * Rhino's Context, not Android's: it is entered on the test thread before each test; scope is
     * created inside the test once the ad is shown.
     */
    private Context js;
    private Scriptable scope;

    @Before
    public void start() throws Exception {
        js = Context.enter();
        // Level -1 runs scripts in Rhino's interpreter instead of compiling them to Java classes.
        js.setOptimizationLevel(-1);
        js.setLanguageVersion(Context.VERSION_ES6);
        // Without primitive wrapping, strings, numbers and booleans from the bridges arrive as
        // plain JavaScript values, so the results compare equal to "inline" and true.
        js.getWrapFactory().setJavaPrimitiveWrap(false);
    }

    @After
    public void stop() {
        // Must pair with Context.enter on the same thread, or the thread keeps its Rhino context
        // into later tests.
        Context.exit();
    }

    /**
     * Reads the whole stream as UTF-8 and always closes it, including an asset stream opened by
     * the caller.
     */
    static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * "creative" is the source name Rhino puts in script error messages.
     */
    Object eval(String script) {
        return js.evaluateString(scope, script, "creative", 1, null);
    }

    /** Runs in the script engine the last MRAID call that the SDK loaded into its view. */
    void replayLastCall() {
        // Idle first so the SDK's posted loadUrl calls have run; the search goes from the end so
        // only the newest MRAID call is replayed, and nothing runs if there is none.
        AdHarness.idle();
        List<String> urls = AdHarness.loadedUrls();
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (urls.get(i).startsWith("javascript:mraid.")) {
                eval(urls.get(i).substring("javascript:".length()));
                return;
            }
        }
    }

    @Test
    public void creativeCallsReachTheBridgesAndNativeCallsTheCreative() throws Exception {
        AdHarness host = new AdHarness();
        VisxAdManager manager = host.show("913", AdSize.SMARTPHONE_320x50);
        scope = js.initStandardObjects();
        // The global names must match those mraid.js calls, or creative calls would fail inside
        // the script instead of reaching the bridges.
        ScriptableObject.putProperty(scope, "mraid_bridge", Context.javaToJS(manager.javaScriptBridge, scope));
        ScriptableObject.putProperty(scope, "add_bridge", Context.javaToJS(manager.primaryBridge, scope));
        ScriptableObject.putProperty(scope, "add_bridge2", Context.javaToJS(manager.secondaryBridge, scope));
        // mraid.js defines the mraid object first; the manager's injected script then runs against
        // it.
        eval(read(manager.context.getAssets().open("mraid.js")));
        eval(manager.injectedScript);
        assertEquals("inline", eval("mraid.getPlacementType()"));
        assertEquals(true, eval("mraid.supports('tel')"));

        // mraid.open starts an activity whose data is the opened URL.
        eval("mraid.open('https://example.com/o')");
        Intent open = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("https://example.com/o", open.getDataString());

        // The error listener records "action: message", so the expected join is "expanded,resize:
        // bad".
        eval("var seen = []; mraid.addEventListener('stateChange', function (s) { seen.push(s); });"
                + "mraid.addEventListener('error', function (m, a) { seen.push(a + ': ' + m); });");
        // Each native call is replayed right away, because replayLastCall runs only the newest
        // MRAID URL.
        manager.adView.setState(MraidProperties.State.EXPANDED);
        replayLastCall();
        manager.adView.fireErrorEvent("bad", "resize");
        replayLastCall();
        assertEquals("expanded", eval("mraid.getState()"));
        assertEquals("expanded,resize: bad", eval("seen.join()"));

        // expand() with no size leaves resizeWidthPx equal to the ad view's current layout width.
        int width = manager.adView.getLayoutParams().width;
        eval("mraid.expand()");
        AdHarness.idle();
        assertEquals(width, manager.resizeWidthPx);
        assertEquals(true, eval("mraid.isAppInstalled('" + host.activity.getPackageName() + "')"));
    }

    @Test
    public void clientServesMraidJsAndAnEmptyFavicon() throws Exception {
        AdHarness host = new AdHarness();
        VisxAdManager manager = host.show("913", AdSize.SMARTPHONE_320x50);
        CustomWebViewClient client = (CustomWebViewClient) shadowOf(manager.adView).getWebViewClient();
        WebResourceResponse script = client.shouldInterceptRequest(manager.adView, request("https://assets.example/mraid.js"));
        assertEquals("application/javascript", script.getMimeType());
        assertEquals(read(manager.context.getAssets().open("mraid.js")), read(script.getData()));
        WebResourceResponse favicon = client.shouldInterceptRequest(manager.adView, request("https://assets.example/favicon.ico"));
        assertEquals(204, favicon.getStatusCode());
    }

    /**
     * A minimal GET request that carries only a URL, enough for the client to choose a response by
     * path.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
