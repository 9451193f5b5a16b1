package com.quanorel.sdk.mraid;

import android.webkit.JavascriptInterface;

/**
 * This is the list of methods that may be exposed to the ad creative (HTML or ad).
 * Since this will be used with {@link android.webkit.WebView#addJavascriptInterface(Object, String)}, they must have {@link android.webkit.JavascriptInterface} annotation.
 */
public interface JavaScriptBridgeInterface {
    /** Immediately close this webview. */
    @JavascriptInterface
    void close();

    /**
     * This method can be used by the creative, which created full-screen mraid by default, to set its own close-button position.
     * @param position of {@link EnhancedMraidProperties.CloseButtonPosition}
     */
    @JavascriptInterface
    void setCloseButtonPosition(String position);

    @JavascriptInterface
    void openInBrowser(String url);

    @JavascriptInterface
    void openInAppView(String url);

    @JavascriptInterface
    void useCustomClose(String useCustomCloseProperty);

    @JavascriptInterface
    void setExpandProperties(String width, String height, String useCustomCloseProperty);

    @JavascriptInterface
    void expand();

    @JavascriptInterface
    void setResizeProperties(String width, String height, String offsetX, String offsetY, String customClosePosition, String allowOffscreenProperty);

    @JavascriptInterface
    void resize();

    @JavascriptInterface
    String getCurrentPosition();

    @JavascriptInterface
    String getScreenSize();

    @JavascriptInterface
    String getMaxSize();

    @JavascriptInterface
    void setOrientationProperties(String allowOrientationChange, String forceOrientation);

    @JavascriptInterface
    void storePicture(String pictureUrl);

    /**
     * Four-argument overload; JavaScript cannot tell overloads apart by type, only by argument
     * count.
     */
    @JavascriptInterface
    void storePicture(String message, String url, String nexturl, String pictureUrl);

    /**
     * All calendar fields arrive as strings, including the dates and reminder, and must be parsed
     * by the implementation.
     */
    @JavascriptInterface
    void createCalendarEvent(String args, String version, String title, String body, String calendarEvent, String calendarEventJSONString, String startDate, String endDate, String reminder);

    @JavascriptInterface
    void playVideo(String url);

    @JavascriptInterface
    void enableOrientationSensor();

    /**
     * This method can be used by the creative to set the ad position with respect to the host view.
     */
    @Deprecated
    void setAdPosition(String value);

    @JavascriptInterface
    void resizeOpen(String x, String y, String width, String height, String direction);

    @JavascriptInterface
    void resizeClose(String width, String height, String x, String y, String key, String value);

    @JavascriptInterface
    void setExitApplicationAlertData(String title, String message, String positiveBtnText, String negativeBtnText, String launchIntentString);

    /**
     * Returns the screen size as a string computed from the given width string.
     */
    @JavascriptInterface
    String getAbsoluteScreenSize(String width);
}
