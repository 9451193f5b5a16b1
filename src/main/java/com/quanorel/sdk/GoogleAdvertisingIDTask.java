/*
 * Fetches the Google advertising ID off the main thread, then builds the manager's ad view.
 * doInBackground returns an empty string when Play Services is missing, tracking is limited or the
 * lookup fails. On the main thread, onPostExecute stores the result and replaces the JavaScript
 * bridge. It then creates the VisxAdView with its JS interfaces and web clients, and sizes the
 * view into the container. Finally it calls loadAd, and only after that creates the orientation
 * and audio focus handlers.
 */
package com.quanorel.sdk;

import app.bridge.LegacyVideoHandler;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.quanorel.sdk.adview.DimensionManager;
import com.quanorel.sdk.adview.VisxAdView;
import com.quanorel.sdk.media.AudioFocusHandler;
import com.quanorel.sdk.util.DisplayUtil;

import java.io.IOException;

/**
 * GoogleAdvertisingIDThread retrieves the advertisingId in the background and then sets up
 * the ad view of the adManager.
 */
public class GoogleAdvertisingIDTask extends AsyncTask<Context, Void, String> {
    /* Reference to the adManager that created the AdvertisingTask */
    public final VisxAdManager adManager;

    /**
     * Default constructor.
     *
     * @param manager the Visx Ad adManager that created the AdvertisingTask
     */
    public GoogleAdvertisingIDTask(VisxAdManager manager) {
        this.adManager = manager;
    }

    /**
     * doInBackground method does the actual work in the separate thread.
     *
     * @param params There should be only one parameter expected which is the context reference
     * @return {@code String} the advertisingId if user has not limited ad tracking, otherwise an empty string
     */
    @Override
    public String doInBackground(final Context... params) {
        final int paramsLength = params.length;
        // Anything but exactly one Context throws IllegalArgumentException on the worker thread,
        // so onPostExecute never runs and no ad view is built.
        if (paramsLength == 1) {
            final Context context = params[0];
            // Only a SUCCESS status reaches the ID client; any other status falls through to the
            // empty string below.
            if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                // Starts empty so that every caught failure below still returns an empty ID.
                String advertisingId = "";
                try {
                    // This call blocks on Play Services, which is why it runs in doInBackground;
                    // on the main thread it throws the IllegalStateException caught below.
                    final AdvertisingIdClient.Info adInfo = AdvertisingIdClient
                            .getAdvertisingIdInfo(context);

                    // check if user has opt-out from personalized ads
                    if (!adInfo.isLimitAdTrackingEnabled()) {
                        advertisingId = adInfo.getId();
                    } else {
                        Log.d("VISX_SDK", "User has limited ad tracking - not using advertiser ID.");
                        // The ID stays empty in this branch; the doNotTrack and limitAdTracking
                        // flags record the user's choice.
                        adManager.doNotTrack = true;
                        adManager.limitAdTracking = true;
                    }
                } catch (IllegalStateException e) {
                    Log.d("VISX_SDK", "Advertiser ID acquiration procedure called from wrong thread - not using " +
                            "advertiser ID.");
                } catch (GooglePlayServicesRepairableException e) {
                    Log.d("VISX_SDK", "GooglePlayServicesRepairableException - not using advertiser ID.");
                } catch (IOException e) {
                    Log.d("VISX_SDK",
                            "Connection to Google Play Services has failed with IOException - not using advertiser ID.");
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.d("VISX_SDK", "GooglePlayServicesNotAvailableException - not using advertiser ID.");
                } catch (Exception e) {
                    Log.d("VISX_SDK",
                            "Advertiser ID acquiration procedure fails - not using advertiser ID." +
                                    " Error:" + e.getMessage());
                }
                return advertisingId;
            } else {
                Log.d("VISX_SDK", "Google Play Services is not available - not using advertiser ID.");
            }
            return "";
        } else {
            throw new IllegalArgumentException("GoogleAdvertisingIDThread has to be run with exactly one Context " +
                    "reference.");
        }
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        final VisxAdManager manager = adManager;
        // Stored before the bridge and view are built below.
        manager.advertisingId = result;

        manager.legacyVideoHandler = new LegacyVideoHandler(manager);

        // Any existing bridge is destroyed before a fresh one is created and handed to the new
        // VisxAdView.
        if (manager.javaScriptBridge != null) {
            manager.javaScriptBridge.destroy();
        }
        manager.javaScriptBridge = new JavaScriptBridge(manager);
        manager.adView = new VisxAdView(manager.context, manager.javaScriptBridge);

        // Enables WebView remote debugging only when the host app's FLAG_DEBUGGABLE bit is set;
        // the setting is static and applies to every WebView in the process.
        if ((manager.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The view must exist before these calls. Each object becomes a JavaScript global under
        // the given name for pages loaded afterwards, which is why this happens before loadAd.
        manager.adView.addJavascriptInterface(manager.primaryBridge, "add_bridge");
        manager.adView.addJavascriptInterface(manager.secondaryBridge, "add_bridge2");
        manager.setWebClients();
        // Lets the creative start audio or video without a user tap.
        manager.adView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // The container wraps its content, so its size follows the fixed pixel size given to the
        // ad view below.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        manager.adViewContainer.setCallback(manager.containerCallback);
        manager.adViewContainer.setLayoutParams(params);

        // Universal ads and non-interstitials take their width from the visible part of
        // anchorView, converted to dp. An interstitial that is not universal keeps the adWidth it
        // already has.
        if (manager.universalAd == true || manager.isInterstitial() == false) {
            manager.adWidth = DisplayUtil.pxToDp(
                    DimensionManager.getVisibleRect(manager.context, manager.anchorView).width(), manager.context);
        }

        manager.density = manager.context.getResources().getDisplayMetrics().density;
        // adWidth and adHeight are held in dp and are turned into pixels for the view's layout
        // params.
        int adCanvasWidth = DisplayUtil.dpToPx(manager.adWidth, manager.context);
        int adCanvasHeight = DisplayUtil.dpToPx(manager.adHeight, manager.context);

        final RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                adCanvasWidth, adCanvasHeight);
        manager.adView.setLayoutParams(rParams);
        // The view is added to the container before loadAd, so content loads into a view that is
        // already in the layout.
        manager.adViewContainer.addCustomView(manager.adView);

        // load content here
        manager.loadAd();

        // Both handlers are created only after loadAd; the orientation handler starts with its
        // defaults reset.
        manager.orientationHandler = new OrientationPropertyHandler(manager);
        manager.audioFocusHandler = new AudioFocusHandler(manager.context);
    }
}
