package app.web.load;

import android.webkit.WebView;

import com.iab.omid.library.yoc.internal.OmidBridge;

public class LoadUrlTask implements Runnable {

    public final WebView webView;
    public final String url;

    public LoadUrlTask(OmidBridge bridge, WebView webView, String url) {
        this.webView = webView;
        // Runnable so that loadUrl can be posted to the thread that owns the WebView. The bridge
        // argument is not stored.
        this.url = url;
    }

    @Override
    public void run() {
        this.webView.loadUrl(this.url);
    }
}
