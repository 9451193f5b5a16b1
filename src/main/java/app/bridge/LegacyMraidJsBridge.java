/*
 * Exposes layout, video and device queries to the ad page's JavaScript through
 * @JavascriptInterface methods, logging nearly every call, and works on the shared ad manager's
 * views and fields. These calls arrive on a background thread, so view changes are posted with the
 * Activity's runOnUiThread or with adView.post. expandExpandableVideo and resetExpandableVideo
 * work as a pair through expanded and the two saved params fields: the first saves and replaces
 * the container and web view params, and the second puts them back only while expanded is true.
 * The manager's context must be an Activity, because several methods cast it.
 */
package app.bridge;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quanorel.sdk.VisxAdManager;
import com.quanorel.sdk.mraid.EnhancedMraidProperties;
import com.quanorel.sdk.mraid.LegacyEnhancedJavaScriptInterface;

import java.util.Arrays;

@Deprecated
public class LegacyMraidJsBridge implements LegacyEnhancedJavaScriptInterface {
    /*-----------------------------------------------------------------------*/
    // Class variables
    /*-----------------------------------------------------------------------*/

    /** sdk adManager */
    public final VisxAdManager adManager;

    /** expanded state */
    public boolean expanded = false;

    /**
     * Copies of the container and web view params, made on the UI thread by expandExpandableVideo
     * and reapplied by resetExpandableVideo; both are null until an expansion has run.
     */
    public RelativeLayout.LayoutParams savedContainerParams, savedWebParams;

    /*-----------------------------------------------------------------------*/
    // Constructors
    /*-----------------------------------------------------------------------*/

    /**
     * Constructs a new instance of enhanced javascript interface implementation.
     * @param adManager  sdk ad manager
     */
    public LegacyMraidJsBridge(VisxAdManager adManager) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl CONSTRUCTOR");
        this.adManager = adManager;
    }

    /*-----------------------------------------------------------------------*/
    // Interface implementation LegacyEnhancedJavaScriptInterface
    /*-----------------------------------------------------------------------*/

    /**
     * @see LegacyEnhancedJavaScriptInterface#setLandingPageURLs(String)
     */
    @Override
    @JavascriptInterface
    public void setLandingPageURLs(String urls) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl setLandingPageURLs(): " + urls);
        if(urls != null && urls.length() > 0) {
            // The pipe is escaped because split takes a regex; "a|b|" becomes ["a", "b"] because
            // trailing empty parts are dropped. A null or empty string keeps the previous
            // eventQueue, and the list from Arrays.asList is fixed-size.
            adManager.eventQueue = Arrays.asList(urls.split("\\|"));
        }
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#startVideoPlayback()
     */
    @Override
    @JavascriptInterface
    public void startVideoPlayback() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl startVideoPlayback()");
        // post runs loadUrl on the web view's UI thread; the script plays the page's first video
        // element and does nothing when there is none.
        adManager.adView.post(() -> {
            adManager.adView.loadUrl("javascript:var vid = document.querySelector('video'); if(vid) { vid.play(); }");
        });
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#startVideoWithoutPlayback()
     */
    @Override
    @JavascriptInterface
    public void startVideoWithoutPlayback() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl startVideoWithoutPlayback()");
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#expandToFullscreen()
     */
    @Override
    @JavascriptInterface
    @Deprecated
    public void expandToFullscreen() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl expandToFullscreen()");
        // Goes on only when the ad width or the height is 1: a 320 by 50 ad returns here, while a
        // 1 by 50 or a 320 by 1 ad goes on.
        if(adManager.adWidth != 1 && adManager.adHeight != 1) {
            return;
        }

        final Activity activity = (Activity) adManager.context;
        activity.runOnUiThread(() -> {
            if(adManager.adViewContainer == null || adManager.adView == null) {
                return;
            }

            DisplayMetrics displayMetrics = adManager.context.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams layoutParams =
                    adManager.adViewContainer.getLayoutParams();
            // The container's existing params object is edited in place and set again, so the
            // container is laid out anew around the web view, which then gets the display size in
            // pixels.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            adManager.adViewContainer.setLayoutParams(layoutParams);

            adManager.adView.setLayoutParams(new RelativeLayout.LayoutParams(
                    (int) displayMetrics.widthPixels,
                    (int) displayMetrics.heightPixels));
        });
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#setVideoSize(String, String)
     */
    @Override
    @JavascriptInterface
    public void setVideoSize(String width, String height) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl setVideoSize(): Width: " + width +" Height: "+height);
        // Each value is multiplied by the density and truncated: width "320" and height "50" at
        // density 2.75 give 880 and 137. Text that is not an integer makes Integer.parseInt throw;
        // if only the height is bad, the new width is still stored.
        this.adManager.cachedBannerWidth =
                (int) (Integer.parseInt(width) * this.adManager.density);
        this.adManager.cachedBannerHeight =
                (int) (Integer.parseInt(height) * this.adManager.density);
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#setVideoPosition(String)
     */
    @Override
    @JavascriptInterface
    public void setVideoPosition(String position) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl setVideoSize(): " + position);
        // Needs the manager's legacyVideoHandler to be set, because it is dereferenced directly.
        this.adManager.legacyVideoHandler.setVideoPosition(position);
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#expandVideo()
     */
    @Override
    @JavascriptInterface
    public void expandVideo() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl expandVideo()");
        if(this.adManager.legacyVideoHandler != null) {
            Log.i("--->", "LegacyVideoViewHandler expandVideo()");
            Activity activity = (Activity) this.adManager.legacyVideoHandler.adManager.context;
            // The task is posted through the context of the handler's own manager, so the
            // container resize and the savedParams write happen on that UI thread.
            activity.runOnUiThread(new FullscreenLayoutTask(this.adManager.legacyVideoHandler));
            return;
        }
        throw new NullPointerException();
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#resetVideo()
     */
    @Override
    @JavascriptInterface
    public void resetVideo() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl resetVideo()");
        if(this.adManager.legacyVideoHandler != null) {
            Log.i("--->", "LegacyVideoViewHandler resetVideo()");
            return;
        }
        throw new NullPointerException();
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#expandExpandableVideo()
     */
    @Override
    @JavascriptInterface
    public void expandExpandableVideo() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl expandExpandableVideo()");
        // Runs on the calling thread before any UI work; a container whose params are not
        // RelativeLayout params leaves expanded false and changes nothing.
        if(!(adManager.adViewContainer.getLayoutParams() instanceof
                RelativeLayout.LayoutParams)) {
            return;
        }

        // Set before posting, so a reset that follows at once passes its guard; its restore
        // runnable is queued behind this one, so the saved params exist by the time it runs.
        expanded = true;
        // expandVideo posts its own full-screen task for the video container first, ahead of the
        // container and web view resize below.
        expandVideo();
        ((Activity)adManager.context).runOnUiThread(() -> {
            DisplayMetrics displayMetrics = adManager.context.getResources().getDisplayMetrics();

            // The copies must be taken before the new params are set below, or
            // resetExpandableVideo would have no original sizes to restore.
            savedContainerParams = new RelativeLayout.LayoutParams(
                    adManager.adViewContainer.getLayoutParams());
            savedWebParams = new RelativeLayout.LayoutParams(
                    adManager.adView.getLayoutParams());

            // Sized to the display in pixels, for example 1080 by 2340, with no alignment rule.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    displayMetrics.widthPixels, displayMetrics.heightPixels);
            adManager.adViewContainer.setLayoutParams(params);
            adManager.adView.setLayoutParams(params);
        });
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#resetExpandableVideo()
     */
    @Override
    @JavascriptInterface
    public void resetExpandableVideo() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl resetExpandableVideo()");
        // Nothing was saved unless expandExpandableVideo passed its params check, so the restore
        // is skipped.
        if(!expanded) {
            return;
        }

        resetVideo();
        ((Activity)adManager.context).runOnUiThread(() -> {
            // The restored container is pinned to the parent's top when adPosition is TOP and to
            // the bottom for any other position; addRule changes the saved copy itself.
            if(adManager.adPosition == EnhancedMraidProperties.AdPosition.TOP) {
                savedContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                savedContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            adManager.adViewContainer.setLayoutParams(savedContainerParams);
            // The web view is restored and told to close only when it still exists; the container
            // restore above does not depend on it.
            if(adManager.adView != null) {
                adManager.adView.setLayoutParams(savedWebParams);
                // Runs the page's close function only if one is defined, after the web view has
                // its saved size back.
                adManager.adView.injectJs("if(close){ close(); }");
            }
            // Cleared last, on the UI thread, once the saved params are applied again.
            expanded = false;
        });
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#setDeviceVolume(String)
     */
    @Override
    @JavascriptInterface
    public void setDeviceVolume(String level) {
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#disableNativeControls(String)
     */
    @Override
    @JavascriptInterface
    public void disableNativeControls(String enabled) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl disableNativeControls(): " + enabled);
        if(this.adManager.legacyVideoHandler != null) {
            Log.i("--->", "LegacyVideoViewHandler disableNativeControls()");
            return;
        }
        throw new NullPointerException();
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#setVolumeButtonColor(String)
     */
    @Override
    @JavascriptInterface
    public void setVolumeButtonColor(String color) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl setVolumeButtonColor(): " + color);
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#getAndroidAPILevel()
     */
    @Override
    @JavascriptInterface
    public int getAndroidAPILevel() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl getAndroidAPILevel(): " + Build.VERSION.SDK_INT);
        return Build.VERSION.SDK_INT;
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#getSdkVersion()
     */
    @Override
    @JavascriptInterface
    public String getSdkVersion() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl getAndroidAPILevel(): 1.1.0");
        return "1.1.0";
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#isAppInstalled(String)
     */
    @Override
    @JavascriptInterface
    public boolean isAppInstalled(String uri) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl isAppInstalled(): " + uri);
        // The value is looked up as a package name: null or empty gives false without a lookup, a
        // found package gives true, and NameNotFoundException gives false.
        if(uri != null && uri.length() > 0) {
            try {
                adManager.context.getPackageManager().getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                return true;
            } catch(PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#setFocusedElementType(String)
     */
    @Override
    @JavascriptInterface
    public void setFocusedElementType(String type) {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl setFocusedElementType(): " + type);
        // Requires adView to exist; the type string is passed on unchanged.
        adManager.adView.setFocusedElementType(type);
    }

    /**
     * @see LegacyEnhancedJavaScriptInterface#reloadWebview()
     */
    @Override
    @JavascriptInterface
    public void reloadWebview() {
        Log.i("--->", "LegacyEnhancedJavaScriptInterfaceImpl reloadWebview()");
    }
}
