/*
 * A WebView that runs an MRAID creative and pushes state into it as JavaScript. Every outgoing
 * message (events, state, viewability, volume and size) is built as a JS string and routed through
 * injectJs, which posts it to the view's message queue, so commands from any thread run on the UI
 * thread in call order. Viewability comes from a ViewableStateThread that is restarted on each
 * change to visible and dropped on any other visibility change or on detach. Size changes are
 * reported in density-independent units, except while an animation runs.
 */
package com.quanorel.sdk.adview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quanorel.sdk.mraid.JavaScriptBridgeInterface;
import com.quanorel.sdk.mraid.MraidProperties;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class VisxAdView extends WebView  implements ViewableStateThread.ViewableChangeListener  {

    /**
     * While true, onSizeChanged reports nothing; onAnimationEnd clears it and reports the final
     * size once.
     */
    public volatile boolean animating = false;

    public float density;

    public VisxAdView(Context context, JavaScriptBridgeInterface javaScriptBridgeInterface) {
        super(context);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        //noinspection deprecation
        WebSettings webSettings = getSettings();
        // JavaScript must be enabled for the injected mraid calls and for the bridge registered
        // below to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Page script reaches the bridge as the global object mraid_bridge.
        addJavascriptInterface(javaScriptBridgeInterface, "mraid_bridge");
        // Starts hidden; a later change to VISIBLE goes through onVisibilityChanged, which starts
        // the viewability thread.
        setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Cached once and used by fireSizeChangeEvent to turn pixel sizes into density-independent
        // units.
        density = displayMetrics.density;

    }

    /**
     * Logs and loads the given URL.
     *
     * @param url the URL to load
     */
    @Override
    public void loadUrl(String url) {
        Log.i("--->", "VisxAdView loadUrl(): " + url);
        super.loadUrl(url);
    }

    /**
     * Injects JavaScript command to this WebView.
     * Can be called from UI and non-UI threads.
     *
     * @param js command to inject.
     */
    public void injectJs(final String js) {
        Log.i("--->", "VisxAdView injectJs(): " + js);
        // Posting queues the command on the UI thread, so injections run one after another in the
        // order they were made, even when called from ViewableStateThread.
        post(() -> loadUrl("javascript:" + js));
    }

    private static final String MRAID_FIRE_EVENT_FORMAT = "mraid.fireEvent('%s');";

    private static final String MRAID_STATE_CHANGE_JS_FORMAT = "mraid.setState('%s');";
    private static final String MRAID_ON_EFFECT_FORMAT_JS = "mraid.initPlacementEffect('%s');";

    /**
     * %s receives a boolean, giving for example non_mraid.setViewable(true); the typeof guard
     * skips the call when the page defines no non_mraid object.
     */
    private static final String NON_MRAID_VIEWABLE_CHANGE_JS_FORMAT =
            "if(typeof non_mraid !== 'undefined') \tnon_mraid.setViewable(%s);";

    private static final String VISX_VOLUME_VALUE_CHANGED_JS_FORMAT = "mraid.setVolumeValue(%s);";

    public void fireSuccessEvent(String executedCommand) {
        Log.i("--->", "VisxAdView fireSuccessEvent()");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("action", executedCommand);
        // With executedCommand "resize" this injects mraid.fireEvent('success',
        // {"action":"resize"});
        fireEventWithData("success", properties);
    }

    public void fireErrorEvent(String message, String action) {
        Log.i("--->", "VisxAdView fireErrorEvent()");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("message", message);
        properties.put("action", action);
        // The JSON object carries both keys, message and action; a HashMap gives no fixed key
        // order in it.
        fireEventWithData("error", properties);

    }

    public void setViewable(boolean viewable) {
        Log.i("--->", "VisxAdView setViewable(): " + viewable);
        String jsCommand = String.format(NON_MRAID_VIEWABLE_CHANGE_JS_FORMAT, viewable);

        injectJs(jsCommand);
    }

    public void setState(MraidProperties.State currentPlacementState) {
        Log.i("--->", "VisxAdView setState()" + currentPlacementState);
        // %s uses the enum's toString, so the page receives whatever that returns for the state.
        String jsCommand = String.format(MRAID_STATE_CHANGE_JS_FORMAT, currentPlacementState);
        injectJs(jsCommand);
    }

    /**
     * Tells the creative that the ad closed from the default state, which makes it hidden.
     */
    public void notifyClose() {
        Log.i("--->", "VisxAdView notifyClose()");
        setState(MraidProperties.State.HIDDEN);
    }

    public void setFocusedElementType(String focusedElementType) {
        Log.i("--->", "VisxAdView setFocusedElementType()");
        FormElementType.fromString(focusedElementType);
    }

    /**
     * Sets the value first, then fires volumeChange; both are queued through injectJs, so the page
     * sees the new value before the event. A float of 0.5f formats as 0.5.
     */
    public void setVolumeAndFireEvent(float volumeLevel) {
        Log.i("--->", "VisxAdView setVolumeAndFireEvent(): mraid.setVolumeValue(" + volumeLevel + ");");
        injectJs(String.format(VISX_VOLUME_VALUE_CHANGED_JS_FORMAT, volumeLevel));
        fireEvent("volumeChange");
    }

    public String createEffectJs(String domEffectId) {
        Log.i("--->", "VisxAdView createEffectJS(): " + domEffectId);
        return String.format(MRAID_ON_EFFECT_FORMAT_JS, domEffectId);
    }

    public final void fireEvent(final String event) {
        Log.i("--->", "VisxAdView fireEvent final String event(): " + event);
        Log.i("--->", "VisxAdView createFireEventJS(): " + event);
        String javaScriptCommand = String.format(MRAID_FIRE_EVENT_FORMAT, event);
        injectJs(javaScriptCommand);
    }

    public final void fireEventWithData(final String event, final HashMap<String, String> evtData) {
        Log.i("--->", "VisxAdView fireEvent() final String event," + event + " final HashMap<String, String> evtData");
        // The map becomes a JSON object literal placed unquoted as the second argument, for
        // example {"message":"x","action":"y"}.
        String json = new JSONObject(evtData).toString();
        String jsCmd = String.format("mraid.fireEvent('%s', %s);", event, json);
        injectJs(jsCmd);
    }

    /**
     * Get the absolute screenSize.
     */
    public void getAbsoluteScreenSize() {
        Log.i("--->", "VisxAdView getAbsoluteScreenSize()");
        injectJs("mraid.getAbsoluteScreenSize()");
    }

    public void stopViewableThread() {
        // Sets stopped before interrupting, so the loop exits even if the interrupt lands during
        // sleep and clears the flag. Dropping the reference lets a later visibility change start a
        // fresh thread.
        if (viewableThread != null && viewableThread.isAlive()) {
            Log.i("--->", "ViewableStateThread setStopped()");
            viewableThread.stopped = true;
            viewableThread.interrupt();
            viewableThread = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        Log.i("--->", "VisxAdView onDetachedFromWindow()");
        // Stops polling before the view leaves the window, so no more viewability checks run
        // against a detached view.
        stopViewableThread();
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        Log.i("--->", "VisxAdView onAttachedToWindow()");
        super.onAttachedToWindow();
    }

    /**
     * Set by onVisibilityChanged and cleared by stopViewableThread; only the newest thread is
     * referenced, though a flagged older one may still be finishing.
     */
    public ViewableStateThread viewableThread;

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        Log.i("--->", "VisxAdView onVisibilityChanged()");
        boolean viewable = false;
        // A running thread is only flagged here, not interrupted, so it may finish its current
        // sleep, up to about 100 ms, before it exits.
        if (viewableThread != null && viewableThread.isAlive()) {
            Log.i("--->", "ViewableStateThread setStopped()");
            viewableThread.stopped = true;
            viewableThread = null;
        }
        if (visibility == VISIBLE) {
            Log.i("--->", "VisxAdView onVisibilityChanged(): visibility == View.VISIBLE");
            // Starts with viewable false, so the new thread's first poll that finds the view on
            // screen reports true to the page.
            viewableThread = new ViewableStateThread(this, viewable);
            viewableThread.start();
        } else {
            // Any state other than VISIBLE reports not viewable at once, without waiting for a
            // poll.
            onViewableChange(viewable);
        }
    }

    @Override
    public void onViewableChange(boolean isViewable) {
        setViewable(isViewable);
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        Log.i("--->", "VisxAdView onSizeChanged()");
        super.onSizeChanged(w, h, ow, oh);
        // A zero old width or height means the first layout, which is not reported as a change.
        if (ow == 0 || oh == 0) return;

        // Sizes during an animation are skipped; onAnimationEnd reports the final size once.
        if (animating) return;

        fireSizeChangeEvent(w, h);
    }

    @Override
    public void onAnimationStart() {
        Log.i("--->", "VisxAdView onAnimationStart()");
        super.onAnimationStart();
        animating = true;
    }

    @Override
    public void onAnimationEnd() {
        Log.i("--->", "VisxAdView onAnimationEnd()");
        super.onAnimationEnd();
        animating = false;
        fireSizeChangeEvent(this.getWidth(), this.getHeight());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public final void fireSizeChangeEvent(int width, int height) {
        Log.i("--->", "VisxAdView fireSizeChangeEvent()");
        // Converts pixels to density-independent units: 1080 px at density 2.625 gives 411.43,
        // which rounds to 411.
        int wPt = Math.round(width / density);
        int hPt = Math.round(height / density);
        String chSizeJS = "mraid.fireEvent('sizeChange', {'width':" + wPt + ", 'height':" + hPt + "});";
        injectJs(chSizeJS);
    }

    public enum FormElementType {
        INPUT,
        SELECT;

        /**
         * Matches by case-sensitive substring, checking input first, so any name containing input
         * maps to INPUT and "INPUT" gives null. Names containing neither give null, and a null
         * name throws NullPointerException.
         */
        public static FormElementType fromString(String elementNodeName) {
            if (elementNodeName.contains("input")) {
                return INPUT;
            } else if (elementNodeName.contains("select")) {
                return SELECT;
            }

            return null;
        }
    }
}
