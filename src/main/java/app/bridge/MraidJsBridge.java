/*
 * Implements the current JavaScript interface for the ad web view, with the same layout and video
 * behavior as LegacyMraidJsBridge, less logging, and extra entry points such as alignVideo,
 * setVideoVolume and removeHTMLPlayer. Calls from the page arrive on a background thread, so view
 * changes go through the Activity's runOnUiThread or adView.post. expandExpandableVideo saves the
 * container and web view params and sets expanded; resetExpandableVideo reapplies them only while
 * expanded is true. The manager's context has to be an Activity for these casts.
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
import com.quanorel.sdk.mraid.EnhancedJavaScriptInterface;
import com.quanorel.sdk.mraid.EnhancedMraidProperties;

import java.util.Arrays;

public class MraidJsBridge implements EnhancedJavaScriptInterface {
    /*-----------------------------------------------------------------------*/
    // Class variables
    /*-----------------------------------------------------------------------*/

    /** sdk adManager */
    public final VisxAdManager adManager;

    /** expanded state */
    public boolean expanded = false;

    /**
     * Filled by expandExpandableVideo on the UI thread before the full-screen params are set, and
     * read back by resetExpandableVideo; both are null until the first expansion runs.
     */
    public RelativeLayout.LayoutParams savedContainerParams, savedWebParams;

    /*-----------------------------------------------------------------------*/
    // Constructors
    /*-----------------------------------------------------------------------*/

    /**
     * Constructs a new instance of enhanced javascript interface implementation.
     * @param adManager  sdk ad manager
     */
    public MraidJsBridge(VisxAdManager adManager) {
        this.adManager = adManager;
    }

    /*-----------------------------------------------------------------------*/
    // Interface implementation EnhancedJavaScriptInterface
    /*-----------------------------------------------------------------------*/

    /**
     * @see EnhancedJavaScriptInterface#setLandingPageURLs(String)
     */
    @Override
    @JavascriptInterface
    public void setLandingPageURLs(String urls) {
        if(urls != null && urls.length() > 0) {
            // split takes a regex, hence the escaped pipe; "x|y" gives ["x", "y"]. Null or empty
            // input leaves eventQueue as it was.
            adManager.eventQueue = Arrays.asList(urls.split("\\|"));
        }
    }

    /**
     * @see EnhancedJavaScriptInterface#startVideoPlayback()
     */
    @Override
    @JavascriptInterface
    public void startVideoPlayback() {
        // Runs on the web view's thread through post; the script starts the first video element in
        // the page if there is one.
        adManager.adView.post(() -> {
            adManager.adView.loadUrl("javascript:var vid = document.querySelector('video'); if(vid) { vid.play(); }");
        });
    }

    /**
     * @see EnhancedJavaScriptInterface#startVideoWithoutPlayback()  */
    @Override
    @JavascriptInterface
    public void startVideoWithoutPlayback() {
    }

    /**
     * @see EnhancedJavaScriptInterface#expandToFullscreen()
     */
    @Override
    @JavascriptInterface
    @Deprecated
    public void expandToFullscreen() {
        // Returns unless the width or the height equals 1, so a 300 by 250 ad is left alone and a
        // 1 by 1 ad goes on.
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
            // Editing the container's current params in place and setting them again makes the
            // container wrap the web view, which then takes the full display size in pixels.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            adManager.adViewContainer.setLayoutParams(layoutParams);

            adManager.adView.setLayoutParams(new RelativeLayout.LayoutParams(
                    (int) displayMetrics.widthPixels,
                    (int) displayMetrics.heightPixels));
        });
    }

    /**
     * @see EnhancedJavaScriptInterface#setVideoSize(String, String)
     */
    @Override
    @JavascriptInterface
    public void setVideoSize(String width, String height) {
        // Scales by density and truncates: "300" and "250" at density 1.5 give 450 and 375. A
        // value such as "300.5" makes parseInt throw NumberFormatException.
        this.adManager.cachedBannerWidth =
                (int) (Integer.parseInt(width) * this.adManager.density);
        this.adManager.cachedBannerHeight =
                (int) (Integer.parseInt(height) * this.adManager.density);
    }

    /**
     * @see EnhancedJavaScriptInterface#setVideoPosition(String)
     */
    @Override
    @JavascriptInterface
    public void setVideoPosition(String position) {
        // Depends on legacyVideoHandler being set; the position text is passed on unchanged.
        this.adManager.legacyVideoHandler.setVideoPosition(position);
    }

    /**
     * @see EnhancedJavaScriptInterface#alignVideo(String)
     */
    @Override
    @JavascriptInterface
    public void alignVideo(String position) {
    }

    /**
     * @see EnhancedJavaScriptInterface#expandVideo()
     */
    @Override
    @JavascriptInterface
    public void expandVideo() {
        if(this.adManager.legacyVideoHandler != null) {
            Log.i("--->", "LegacyVideoViewHandler expandVideo()");
            Activity activity = (Activity) this.adManager.legacyVideoHandler.adManager.context;
            // The full-screen task reads and writes the video container's params, so it is posted
            // to the UI thread of the handler manager's Activity.
            activity.runOnUiThread(new FullscreenLayoutTask(this.adManager.legacyVideoHandler));
            return;
        }
        throw new NullPointerException();
    }

    /**
     * @see EnhancedJavaScriptInterface#resetVideo()
     */
    @Override
    @JavascriptInterface
    public void resetVideo() {
        if(this.adManager.legacyVideoHandler != null) {
            Log.i("--->", "LegacyVideoViewHandler resetVideo()");
            return;
        }
        throw new NullPointerException();
    }

    /**
     * @see EnhancedJavaScriptInterface#expandExpandableVideo()
     */
    @Override
    @JavascriptInterface
    public void expandExpandableVideo() {
        // Checked on the JavaScript thread before anything is posted; any other params type leaves
        // expanded false and the layout unchanged.
        if(!(adManager.adViewContainer.getLayoutParams() instanceof
                RelativeLayout.LayoutParams)) {
            return;
        }

        // Set before the UI work, so a following resetExpandableVideo passes its guard;
        // runOnUiThread queues that restore behind the save below.
        expanded = true;
        // Queues the video container's full-screen task ahead of the ad container resize.
        expandVideo();
        ((Activity)adManager.context).runOnUiThread(() -> {
            DisplayMetrics displayMetrics = adManager.context.getResources().getDisplayMetrics();

            // Saved before the shared full-screen params replace both, because
            // resetExpandableVideo needs the original sizes.
            savedContainerParams = new RelativeLayout.LayoutParams(
                    adManager.adViewContainer.getLayoutParams());
            savedWebParams = new RelativeLayout.LayoutParams(
                    adManager.adView.getLayoutParams());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    displayMetrics.widthPixels, displayMetrics.heightPixels);
            adManager.adViewContainer.setLayoutParams(params);
            adManager.adView.setLayoutParams(params);
        });
    }

    /**
     * @see EnhancedJavaScriptInterface#resetExpandableVideo()
     */
    @Override
    @JavascriptInterface
    public void resetExpandableVideo() {
        if(!expanded) {
            return;
        }

        resetVideo();
        ((Activity)adManager.context).runOnUiThread(() -> {
            // TOP pins the restored container to the parent's top, and every other adPosition pins
            // it to the bottom; the rule is added to the saved copy itself.
            if(adManager.adPosition == EnhancedMraidProperties.AdPosition.TOP) {
                savedContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                savedContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            adManager.adViewContainer.setLayoutParams(savedContainerParams);
            if(adManager.adView != null) {
                adManager.adView.setLayoutParams(savedWebParams);
            }
            if(adManager.adView != null) {
                // Asks the page to run its close function, only if it defines one, once the web
                // view has its saved params again.
                adManager.adView.injectJs("if(close){ close(); }");
            }
            // Reset only after the views are restored on the UI thread.
            expanded = false;
        });
    }

    /**
     * @see EnhancedJavaScriptInterface#setDeviceVolume(String)
     */
    @Override
    @Deprecated
    public void setDeviceVolume(String level) {
    }

    /**
     * @see EnhancedJavaScriptInterface#setVideoVolume(String)
     */
    @Override
    @JavascriptInterface
    public void setVideoVolume(String level) {
        if(this.adManager.legacyVideoHandler != null) {
            Log.i("--->", "LegacyVideoViewHandler setVideoVolume()");
            return;
        }
        throw new NullPointerException();
    }

    /**
     * @see EnhancedJavaScriptInterface#removeHTMLPlayer()
     */
    @Override
    @JavascriptInterface
    public void removeHTMLPlayer() {
    }

    /**
     * @see EnhancedJavaScriptInterface#disableNativeControls(String)
     */
    @Override
    @JavascriptInterface
    public void disableNativeControls(String enabled) {
        if(this.adManager.legacyVideoHandler != null) {
            Log.i("--->", "LegacyVideoViewHandler disableNativeControls()");
            return;
        }
        throw new NullPointerException();
    }

    /**
     * @see EnhancedJavaScriptInterface#setVolumeButtonColor(String)
     */
    @Override
    @JavascriptInterface
    public void setVolumeButtonColor(String color) {
    }

    /**
     * @see EnhancedJavaScriptInterface#getAndroidAPILevel()
     */
    @Override
    @JavascriptInterface
    public int getAndroidAPILevel() {
        // Reports the device's platform API level, an integer such as 33.
        return Build.VERSION.SDK_INT;
    }

    /**
     * @see EnhancedJavaScriptInterface#getSdkVersion()
     */
    @Override
    @JavascriptInterface
    public String getSdkVersion() {
        return "1.1.0";
    }

    /**
     * @see EnhancedJavaScriptInterface#isAppInstalled(String)
     */
    @Override
    @JavascriptInterface
    public boolean isAppInstalled(String uri) {
        // The text is looked up as a package name; null or empty returns false without a lookup,
        // and a missing package turns NameNotFoundException into false.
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
     * @see EnhancedJavaScriptInterface#setFocusedElementType(String)
     */
    @Override
    @JavascriptInterface
    public void setFocusedElementType(String type) {
        // Needs adView to exist; forwards the type unchanged.
        adManager.adView.setFocusedElementType(type);
    }

    /**
     * @see EnhancedJavaScriptInterface#reloadWebview()
     */
    @Override
    @JavascriptInterface
    public void reloadWebview() {
    }
}
