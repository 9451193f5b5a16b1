/*
 * A WebChromeClient that logs each callback it overrides and then defers to the default behavior.
 * Two overrides differ from the default: console messages are reported as handled, and the video
 * poster is a blank bitmap.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quanorel.sdk.VisxAdManager;

public class CustomWebChromeClient extends WebChromeClient {

    public CustomWebChromeClient(VisxAdManager adManager) {
        super();
        Log.i("--->", "CustomWebChromeClient CONSTRUCTOR");
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i("--->", "CustomWebChromeClient onConsoleMessage(): " + consoleMessage.message());
        Log.d("Web Console", consoleMessage.message());
        // Returning true marks the message as handled, so the WebView does not log it a second
        // time itself.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.i("--->", "CustomWebChromeClient onJsAlert(): " + "Url: " + url + "message:" + message + "JsResult: "+ result.toString());
        // The default returns false, which lets the WebView show its standard alert dialog.
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.i("--->", "CustomWebChromeClient onCreateWindow(): " + "isDialog: " + isDialog + "isUserGesture: "+ isUserGesture + "Message: " + resultMsg.toString());
        // The default returns false, so the page gets no new window.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Log.i("--->", "CustomWebChromeClient onJsConfirm(): " + "Url: " + url + "Message: " + message+ "JSResult: "+ result);
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public void onCloseWindow(WebView window) {
        // getTitle may return null; string concatenation then prints it as null.
        Log.i("--->", "CustomWebChromeClient onCloseWindow(): " + "WebView: " + window.getTitle());
        super.onCloseWindow(window);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only the URL is logged; newProgress (0 to 100) is passed on unchanged.
        Log.i("--->", "CustomWebChromeClient onProgressChanged(): " + "WebView: " + view.getUrl());
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(final View view, CustomViewCallback callback) {
        Log.i("--->", "CustomWebChromeClient onShowCustomView()");
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onRequestFocus(WebView view) {
        Log.i("--->", "CustomWebChromeClient onRequestFocus(): " + "WebView" + view.getOriginalUrl());
        super.onRequestFocus(view);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Any non-null bitmap replaces the WebView's built-in placeholder shown before a video
        // plays; here it is a blank 10x10 image.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }
}
