/*
 * Runs ExampleActivity against the AdServer on port 443, waits until the manager holds ad HTML,
 * finishes the page as the WebView would and prints the loaded markup. The server is stopped in
 * finally, so a failed wait or assertion still frees the port.
 */
package com.quanorel.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.quanorel.sdk.AdHarness;
import com.quanorel.stub.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the README's example under Robolectric against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start(443);
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            AdHarness.runUntil(() -> activity.manager != null && activity.manager.htmlContent != null);
            // The WebView's part: the page has finished loading.
            shadowOf(activity.manager.adView).getWebViewClient()
                    .onPageFinished(activity.manager.adView, "https://mobile-sdk-android.adkit.example");
            AdHarness.idle();
            String html = shadowOf(activity.manager.adView).getLastLoadDataWithBaseURL().data;
            assertNotNull(html);
            // The index just past the first closing script tag. The output shows the first 40
            // characters and then everything from that index on, with a label in place of the
            // script between them.
            int creative = html.indexOf("</script>") + "</script>".length();
            System.out.println("VisxAdView loaded: " + html.substring(0, 40) + " [OM SDK JS service] "
                    + html.substring(creative));
        } finally {
            server.stop();
        }
    }
}
