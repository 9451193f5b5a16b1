/*
 * Sends every link the landing page opens back into the same WebView by loading the requested URL
 * there.
 */
package ad.landing;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanorel.sdk.view.VisxLandingPageModal;

public class LandingWebViewClient extends WebViewClient{
    public LandingWebViewClient(VisxLandingPageModal modal) {
    }


    @Override

    public boolean shouldOverrideUrlLoading(WebView view, String URL) {

        view.loadUrl(URL);

        return false;

    }
}
