/*
 * Drives one ad placement from setup to display. The nested Builder checks the context, ad unit id
 * and size, records native feature support and starts the advertising-id lookup. Only then does it
 * set ready, which most public entry points check before doing anything. sendAdRequest turns
 * device, app, consent and location data into query parameters and queues an HTTP GET on the
 * shared ConnectionManager, reporting through internalTracker. loadAdContent builds or reloads the
 * VisxAdView, wires its JavaScript bridges, injects the MRAID setup script and OMID-wrapped HTML,
 * and places the close button. Layout helpers resize views on the UI thread through runOnUi;
 * refresh, pause, resume and stop manage the timer, video, volume observer and OMID session.
 */
package com.quanorel.sdk;

import app.bridge.CloseButton;
import app.bridge.CustomWebChromeClient;
import app.bridge.CustomWebViewClient;
import app.bridge.LegacyMraidJsBridge;
import app.bridge.LegacyVideoHandler;
import app.bridge.MraidJsBridge;
import app.bridge.RequestRetryTask;
import app.bridge.ViewContainerCallback;
import app.omid.ScriptTemplate;
import app.omid.task.TreeWalkTask;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.iab.omid.library.yoc.Omid;
import com.iab.omid.library.yoc.adsession.ActiveAdSession;
import com.iab.omid.library.yoc.adsession.AdSession;
import com.iab.omid.library.yoc.devicevolume.VolumeObserver;
import com.iab.omid.library.yoc.internal.AppStateMonitor;
import com.iab.omid.library.yoc.internal.DeviceStateCoordinator;
import com.iab.omid.library.yoc.internal.OmidBridge;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.session.AdSessionRegistry;
import com.iab.omid.library.yoc.walking.TreeWalker;
import com.quanorel.sdk.adview.DimensionManager;
import com.quanorel.sdk.adview.LegacyVideoViewContainer;
import com.quanorel.sdk.adview.UnderstitialHandler;
import com.quanorel.sdk.adview.VisxAdView;
import com.quanorel.sdk.adview.VisxAdViewContainer;
import com.quanorel.sdk.backfilling.BackfillingMediationHandler;
import com.quanorel.sdk.connection.BaseNetworkManager;
import com.quanorel.sdk.connection.ConnectionManager;
import com.quanorel.sdk.connection.HttpConnection;
import com.quanorel.sdk.media.AudioFocusHandler;
import com.quanorel.sdk.media.MediaVolumeHelper;
import com.quanorel.sdk.mraid.EnhancedMraidProperties;
import com.quanorel.sdk.mraid.MraidProperties;
import com.quanorel.sdk.mraid.NativeFeature;
import com.quanorel.sdk.targeting.VISXAdTargeting;
import com.quanorel.sdk.util.AdSize;
import com.quanorel.sdk.util.DisplayUtil;
import com.quanorel.sdk.util.PlacementType;
import com.quanorel.sdk.util.ResizeAnimation;
import com.quanorel.sdk.util.VISXLog;
import com.quanorel.sdk.view.VisxExpandAdModalActivity;
import com.quanorel.sdk.view.VisxInterstitialActivity;
import com.quanorel.sdk.view.category.ActionTracker;
import com.quanorel.sdk.view.category.AdActionTracker;
import com.quanorel.sdk.view.category.IdleActionTracker;
import com.quanorel.sdk.view.category.IdleAdActionTracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled"})
public class VisxAdManager {

  // Static and shared by every manager in the process, keyed by ad unit id. showModalInterstitial
  // puts the current container here before it starts the interstitial activity with the same id,
  // so two managers with the same id overwrite each other's entry.
  public static HashMap<String, VisxAdViewContainer> interstitialsMap = new HashMap<>();

  // Set to true only at the end of Builder.build, after every check has passed. While it is false,
  // refresh, loadAd, resume, setVisxAdViewContainer and setAdActionTracker return at once.
  public boolean ready = false;

  public String advertisingId;

  public boolean doNotTrack = false;

  public boolean limitAdTracking = false;

  public GoogleAdvertisingIDTask advertisingIdTask;

  public String latitude = "";

  public String longitude = "";

  public String placementType = "";

  // Set by Builder.prefetchAd. In loadAd it makes the first load hidden and deferred until
  // renderAd is called, except for interstitials.
  public boolean prefetchRequested = false;

  public String adUnitId;

  // Set by the Builder when the DebugUrlModeLocker class cannot be loaded. In that mode adUnitId
  // is used as the full request URL and no query parameters are added.
  public boolean debugUrlMode = false;

  // Guards reloadWebview so the stored HTML is pushed into the view at most once until something
  // sets this back to true.
  public boolean needsReload = true;

  public String htmlContent;

  public String injectedScript;

  public boolean adReceived = false;

  public Context context;

  public String appDomain = "";

  public ActionTracker actionTracker = null;

  public AdActionTracker adActionTracker = new IdleAdActionTracker();

  public VisxAdViewContainer adViewContainer;

  public VisxAdView adView;

  public View anchorView;

  public Size adSize = null;

  public Integer adWidth = null;

  public Integer adHeight = null;

  public int containerWidth = 0;

  public int containerHeight = 0;

  public int publisherWidth = 0;

  public int publisherHeight = 0;

  public PlacementType adPlacementType = PlacementType.INLINE;

  public float density;

  // Cleared by the first resetLayout call, so the universal-ad banner reset in resetLayout only
  // runs from the second load on.
  public boolean firstRun = true;

  public boolean universalAd = true;

  public boolean interstitial = false;

  public boolean mediation = false;

  public boolean scrollListenerPresent = false;

  public BackfillingMediationHandler backfillingHandler;

  public CloseButton closeButtonLayout = null;

  public boolean pendingDismiss = false;

  public EnhancedMraidProperties.CloseButtonPosition closeButtonPosition =
    EnhancedMraidProperties.CloseButtonPosition.TOP_RIGHT;

  public MraidProperties.State mraidState = MraidProperties.State.LOADING;

  public EnhancedMraidProperties.AdPosition adPosition = EnhancedMraidProperties.AdPosition.TOP;

  public EnhancedMraidProperties.AlertData alertData = null;

  public Handler mainHandler = new Handler();

  // Holds the RequestRetryTask most recently posted to mainHandler. resetLayout and stop remove it
  // by identity, so it is replaced rather than added to, and at most one is pending.
  public volatile Runnable layoutRunnable;

  // Volatile because the layout task reads it from the handler thread; resetLayout sets it back to
  // 1 each time a new layout pass starts.
  public volatile int layoutStep = 1;

  public Handler autoRefreshHandler = new Handler();

  public AutoRefreshTask autoRefreshTask;

  // Auto-refresh period in seconds. refresh raises any smaller value to 8, and the handler delay
  // is this value times 1000.
  public int refreshInterval = 8;

  public boolean resizeEnabled = false;

  // True while an auto-refresh is scheduled and not cancelled. resume uses it to decide whether to
  // post autoRefreshTask again. loadAd and the first touch on the ad clear it.
  public boolean refreshPending = false;

  public HashMap<String, String> customTargetParams = new HashMap<>();

  public MraidProperties.ResizeProperties resizeProperties;

  public MraidProperties.ExpandProperties expandProperties;

  public int fallbackHeight = 0;

  public boolean useFixedHeight;

  public List<String> eventQueue;

  public final VisxAdViewContainer.Callback containerCallback = new ViewContainerCallback(this);

  public MraidJsBridge secondaryBridge = new MraidJsBridge(this);

  public LegacyMraidJsBridge primaryBridge = new LegacyMraidJsBridge(this);

  public JavaScriptBridge javaScriptBridge;

  public InternalActionTrackerImpl internalTracker = new InternalActionTrackerImpl(this);

  public int restoreWidth;

  public int restoreHeight;

  public int resizeWidthPx;

  public int resizeHeightPx;

  public int cachedBannerWidth;

  public int cachedBannerHeight = 0;

  public int bannerOffset;

  public Boolean pendingMraidFlag = false;

  public int startHeight = 0;

  public boolean wasVisible;

  public String omsdkScript;

  public OrientationPropertyHandler orientationHandler;

  public volatile HashMap<String, Boolean> featureSupport;

  public LegacyVideoHandler legacyVideoHandler;

  public boolean mediationCall = false;

  // Set by loadAd in prefetch mode so that the next processAd call only consumes the flag and
  // skips rendering, which leaves the display to renderAd.
  public boolean pendingRender = false;

  // Time of the last hidden prefetch load. renderAd compares it with now to decide between
  // reloading and showing the cached content.
  public Calendar lastLoadTime;

  // Set by renderAd before it calls loadAd for a stale prefetch, so that this reload is not hidden
  // again as a new prefetch.
  public boolean renderRequested = false;

  public AdSession adSession;

  // Set once by stop; afterwards registerVolumeListener returns without registering an observer.
  public boolean stopped = false;

  public AudioFocusHandler audioFocusHandler;

  // Non-null once registerVolumeListener has registered an observer; a second registration is
  // skipped while it is set.
  public ContentObserver volumeObserver = null;

  public VisxAdManager() {}

  // Starts the advertising-id task on the manager's context. Every failure is reported to
  // actionTracker as a fatal load failure, so the manager must already have an actionTracker;
  // Builder.build gives it an IdleActionTracker before calling this.
  public static void fetchAdvertisingId(VisxAdManager manager) {
    try {
      manager.advertisingIdTask = new GoogleAdvertisingIDTask(manager);
      manager.advertisingIdTask.execute(manager.context);
    } catch (RuntimeException e) {
      manager.actionTracker.onAdLoadingFailed(manager, "AdKit SDK failed : RuntimeException.", true);
      Log.e("ADKIT_SDK", "AdRequest runtime exception ", e);
    } catch (Exception e) {
      manager.actionTracker.onAdLoadingFailed(manager, "AdKit SDK failed : Caught Exception.", true);
      Log.e("ADKIT_SDK", "AdRequest exception ", e);
    } catch (Error e) {
      manager.actionTracker.onAdLoadingFailed(manager, "AdKit SDK failed : Uncaught Error.", true);
      Log.e("ADKIT_SDK", "AdRequest error ", e);
    }
  }

  // Reschedules auto refresh. The interval is clamped to at least 8 seconds, for example
  // refresh(5) posts after 8000 ms and refresh(30) after 30000 ms. Any pending task is removed
  // first so only one refresh is ever queued from here.
  public void refresh(int interval) {
    if (!ready) return;

    refreshPending = true;
    refreshInterval = Math.max(interval, 8);

    if (autoRefreshHandler != null && autoRefreshTask != null) {
      autoRefreshHandler.removeCallbacks(autoRefreshTask);
    }

    // A new task is created for each call rather than reposting the old one, so it always carries
    // the current refreshInterval.
    autoRefreshTask = new AutoRefreshTask(this, refreshInterval);
    if (autoRefreshHandler != null) {
      autoRefreshHandler.postDelayed(autoRefreshTask, refreshInterval * 1000);
    }
  }

  // Reloads the stored htmlContent with a null base URL and installs fresh web clients. Both
  // clients hold this manager, so they must be set again after the load.
  public void reloadWebview() {
    if (needsReload) {
      adView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
      setWebClients();
      needsReload = false;
    }
  }

  // Starts a new load cycle. It cancels any scheduled refresh, marks the ad as not yet received,
  // decides whether this load is a hidden prefetch, and ends in resetLayout, which posts the
  // layout task that continues the cycle.
  public void loadAd() {
    if (!ready) return;

    adReceived = false;
    
    if (autoRefreshHandler != null && autoRefreshTask != null) {
      autoRefreshHandler.removeCallbacks(autoRefreshTask);
    }
    refreshPending = false;

    // The prefetch branch hides both views, records the load time for the five-minute check in
    // renderAd, and sets pendingRender so processAd will not show the result. A load started by
    // renderAd, or any interstitial load, takes the else branch.
    if (prefetchRequested && !renderRequested && !interstitial) {
      lastLoadTime = Calendar.getInstance();
      adViewContainer.setVisibility(View.GONE);
      if (adView != null) {
        adView.setVisibility(View.GONE);
      }
      pendingRender = true;
    } else {
      pendingRender = false;
    }
    resetLayout();
  }

  // From the second call on, a universal ad is reset to a banner at the anchor view's visible
  // width in dp and the publisher's height, and the view is moved back to y 0. On the first call
  // only firstRun is cleared.
  public void resetLayout() {
    if (universalAd && !firstRun) {
      setPlacementType("banner");
      adWidth = DisplayUtil.pxToDp(DimensionManager.getVisibleRect(context, anchorView).width(), context);
      adHeight = publisherHeight;
      adjustScrollLayout();
      if (adView != null) {
        adView.setY(0);
      }
    } else {
      firstRun = false;
    }

    // Drops any queued what-0 message and the previous layout task before posting a new
    // RequestRetryTask, so two layout passes never run side by side.
    mainHandler.removeMessages(0);
    mainHandler.removeCallbacks(layoutRunnable);
    layoutRunnable = new RequestRetryTask(this);
    mainHandler.post(layoutRunnable);

    layoutStep = 1;

    // The orientation state is reset to unlocked defaults so that the next ad starts without the
    // previous ad's orientation request.
    if (orientationHandler != null)
    {
      orientationHandler.orientationProperty = "none";
      orientationHandler.orientationLocked = true;
      orientationHandler.savedOrientation = -999;
      orientationHandler.orientationApplied = false;
    }
  }

  // Resumes only an auto refresh that was pending when pause cancelled it. It reposts the existing
  // autoRefreshTask with the full interval rather than the time that was left.
  public void resume() {
    if (!ready) return;

    if (refreshPending) {
      autoRefreshHandler.postDelayed(autoRefreshTask, refreshInterval * 1000);
    }
  }

  // Cancels the refresh timer but leaves refreshPending as it is, so resume can restart it. The
  // injected script starts a paused video and then pauses it, so any first video element always
  // ends up paused.
  public void pause() {
    if (autoRefreshHandler != null && autoRefreshTask != null) {
      autoRefreshHandler.removeCallbacks(autoRefreshTask);
    }

    if (adView != null) {
      adView.injectJs("var vid = document.querySelector('video');if(vid) {if(vid.paused) {vid.play();} vid.pause();}");
    }
  }

  // Tears the manager down. In order, it stops volume updates, cancels the advertising-id task,
  // removes pending refresh and layout callbacks, finishes the OMID session, releases audio focus
  // and destroys any backfilling handler. Setting stopped first blocks a later volume
  // registration.
  public void stop() {
    stopped = true;
    unregisterVolumeListener();
    if (advertisingIdTask != null) {
      advertisingIdTask.cancel(true);
    }

    if (autoRefreshHandler != null && autoRefreshTask != null) {
      autoRefreshHandler.removeCallbacks(autoRefreshTask);
    }

    mainHandler.removeMessages(0);
    mainHandler.removeCallbacks(layoutRunnable);
    if (adSession != null) {
      // Finish the OMID session
      ActiveAdSession session = (ActiveAdSession) adSession;
      if (!session.finished) {
        session.verificationScriptResources.clear();
        if (!session.finished) {
          session.friendlyObstructions.clear();
        }
        session.finished = true;
        AdSessionStatePublisher publisher = session.statePublisher;
        OmidBridge.instance.callMethod(publisher.getWebView(), "finishSession", new Object[0]);
        AdSessionRegistry registry = AdSessionRegistry.instance;
        boolean hadActiveSessions = registry.hasActiveSessions();
        registry.allAdSessions.remove(session);
        registry.adSessions.remove(session);
        // The last active session is gone: stop tree walking and state observers
        if (hadActiveSessions && !registry.hasActiveSessions()) {
          DeviceStateCoordinator coordinator = DeviceStateCoordinator.getInstance();
          TreeWalker treeWalker = TreeWalker.instance;
          if (TreeWalker.walkHandler != null) {
            TreeWalker.walkHandler.removeCallbacks(TreeWalker.walkRunnable);
            TreeWalker.walkHandler = null;
          }
          treeWalker.adViewSessionIds.clear();
          TreeWalker.mainHandler.post(new TreeWalkTask(treeWalker));
          AppStateMonitor stateMonitor = AppStateMonitor.instance;
          if (stateMonitor.context != null && stateMonitor.receiver != null) {
            stateMonitor.context.unregisterReceiver(stateMonitor.receiver);
            stateMonitor.receiver = null;
          }
          stateMonitor.started = false;
          stateMonitor.inBackground = false;
          stateMonitor.listener = null;
          VolumeObserver omidVolumeObserver = coordinator.volumeObserver;
          omidVolumeObserver.context.getContentResolver().unregisterContentObserver(omidVolumeObserver);
        }
        session.statePublisher.clearWebView();
        session.statePublisher = null;
      }
      // Cleared so that a second stop call skips the whole session block.
      adSession = null;
    }

    if (audioFocusHandler != null) {
      audioFocusHandler.releaseFocus();
      audioFocusHandler = null;
    }

    if (backfillingHandler != null) {
      backfillingHandler.destroy();
    }
  }

  // Moves the current adView from the old container into the new one and points the new container
  // at the shared containerCallback. A null container or a manager that is not ready leaves
  // everything unchanged.
  public void setVisxAdViewContainer(final VisxAdViewContainer adViewContainer) {
    if (adViewContainer == null) return;
    if (!ready) return;

    this.adViewContainer.removeView(adView);
    this.adViewContainer = adViewContainer;
    adViewContainer.setCallback(containerCallback);
    this.adViewContainer.addCustomView(adView);
  }

  public VisxAdViewContainer getVisxAdViewContainer() {
    return adViewContainer;
  }

  /**
   * Sets the {@link AdActionTracker} for the {@link VisxAdManager} to track
   * the Ad actions.
   *
   * @param adActionTracker {@link AdActionTracker}
   */
  public void setAdActionTracker(AdActionTracker adActionTracker) {
    // Ignored until the manager is ready. A null tracker is replaced with an IdleAdActionTracker
    // so callers never need a null check.
    if (! ready) return;

    if (adActionTracker == null) {
      adActionTracker = new IdleAdActionTracker();
    }
    this.adActionTracker = adActionTracker;
  }

  public String getSdKVersion() {
    return "1.1.0";
  }

  // Builds and sends the ad request. Location, targeting ids, app metadata, consent strings and
  // display metrics are gathered into the shared VISXAdTargeting params, merged with the custom
  // targeting and ad unit id, and encoded into a GET query. Synchronized so two calls cannot
  // interleave writes to the shared targeting object. It must run with an Activity context, which
  // the cast to Activity needs.
  synchronized public void sendAdRequest() throws PackageManager.NameNotFoundException, IOException {
    String gdprApplies = "";
    String consentString = "";

    //Location checker
    if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      Log.i("--->", "Permission Granted (SDK Check)");

      LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      double lat;
      double lng;

      if (locationManager != null) {
        Location gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // When both providers have a fix, the one with the later timestamp wins. Otherwise
        // whichever is present is used, and with neither, latitude and longitude keep their
        // earlier values.
        if (gps_loc != null && net_loc != null) {
          if (gps_loc.getTime() > net_loc.getTime()) {
            lat = gps_loc.getLatitude();
            lng = gps_loc.getLongitude();
            setLatLng(lat, lng, "GPS_PROVIDER");
          } else {
            lat = net_loc.getLatitude();
            lng = net_loc.getLongitude();
            setLatLng(lat, lng, "NETWORK_PROVIDER");
          }
        } else {
          if (gps_loc != null) {
            lat = gps_loc.getLatitude();
            lng = gps_loc.getLongitude();
            setLatLng(lat, lng, "GPS_PROVIDER");
          } else if (net_loc != null) {
            lat = net_loc.getLatitude();
            lng = net_loc.getLongitude();
            setLatLng(lat, lng, "NETWORK_PROVIDER");
          }
        }
      }
    } else {
      Log.i("--->", "Permission NOT Granted (SDK Check)");
    }
    //END

    //-----AD TARGETING-----//
    if (VISXAdTargeting.instance == null) {
      VISXAdTargeting.instance = new VISXAdTargeting();
    }
    VISXAdTargeting adt = VISXAdTargeting.instance;

    //DeviceID
    if (TextUtils.isEmpty(advertisingId)) {
      adt.ifa = "0";
    } else {
      adt.ifa = advertisingId;
    }

    //DoNotTrack
    if (doNotTrack) {
      adt.dnt = "1";
    } else {
      adt.dnt = "0";
    }

    //LimitAdTracking
    if (limitAdTracking) {
      adt.lmt = "1";
    } else {
      adt.lmt = "0";
    }

    //Latitude
    adt.latitude = latitude;
    //Longitude
    adt.longitude = longitude;

    String ifa = adt.ifa;

    //USER AGENT
    String userAgent = new WebView(context).getSettings().getUserAgentString();

    //APP BUNDLE//
    String packageName = "";
    PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    packageName = pinfo.packageName;

    String bi = packageName;

    //STORE URL//
    String storeUrl = "";
    try {
      storeUrl = ("https://play.google.com/store/apps/details?id=" +
        context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0).packageName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    String asu = storeUrl;

    //APP NAME//
    ApplicationInfo ai = context.getApplicationInfo();
    int labelRes = ai.labelRes;
    String appName;
    // Apps without a label resource fall back to the application's non-localized label.
    if (labelRes == 0) {
      appName = ai.nonLocalizedLabel.toString();
    } else {
      appName = context.getString(labelRes);
    }

    //APP VERSION//
    String appVersion;
    appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

    //GDPR
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    gdprApplies = sharedPref.getString("IABConsent_SubjectToGDPR", "0");

    Log.i("--->", "SDK LAYER - GDPR APPLY: " + gdprApplies);

    //GDPR CONSENT STRING
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    consentString = sharedPreferences.getString("IABTCF_TCString", "");
    String consentCMP = sharedPreferences.getString("IABConsent_ConsentString", "");

    Log.i("--->", "SDK LAYER - GDPR CONSENT STRING: " + consentString);

    // A non-empty TCF string takes precedence over the older consent string. Only the chosen value
    // is sent as gdpr_consent.
    if (consentString != null && !consentString.isEmpty()) {
      consentCMP = consentString;
    }

    //SDK WRAPPER TYPE//
    String wrapperType = "adkit_sdk_android";

    //SDK WRAPPER VERSION//
    String wrapperVersion = "1.1.0";

    //IP//
    String ip = "";

    //evw and evh
    Activity activity = ((Activity) context);
    // Real metrics report the full display size in pixels, including areas taken by system bars.
    DisplayMetrics metricsA = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getRealMetrics(metricsA);
    String evw = String.valueOf(metricsA.widthPixels);

    DisplayMetrics metricsB = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getRealMetrics(metricsB);
    String evh = String.valueOf(metricsB.heightPixels);

    //pxratio
    DisplayMetrics metricsC = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getRealMetrics(metricsC);
    String pxratio = String.valueOf(metricsC.density);
    //exp//
    String exp = "300";
    //lmt//
    String lmt = adt.lmt;
    //dnt//
    String dnt = adt.dnt;

    //omidpn
    String omidpn = "Yoc";
    //omidpv
    Omid.getVersion();
    String omidpv = "1.3.7-Yoc";

    //lat//
    String lat = adt.latitude;

    //lon//
    String lon = String.valueOf(adt.longitude);

    //ltype//
    String ltype = "";

    // ltype is "1" only when both latitude and longitude are non-empty, for example after
    // setLatLng, and "2" otherwise.
    boolean isLocationAvailable = (!TextUtils.isEmpty(adt.latitude) && !TextUtils.isEmpty(adt.longitude));
    if (isLocationAvailable) {
      ltype = "1";
    } else {
      ltype = "2";
    }

    //EDO//
    String edo;
    int orientation = context.getResources().getConfiguration().orientation;

    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      edo = "l";
    } else {
      edo = "p";
    }

    //SCHAIN//
    String schain = "";

    //ENERGY
    String mDevice = Build.PRODUCT;
    String mModel = Build.MODEL;
    String manufacturer = Build.MANUFACTURER;
    IntentFilter batteryInfoFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    Intent batteryStatusIntent = context.registerReceiver(null, batteryInfoFilter);
    int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    float percentage = (level / (float) scale) * 100;

    String energy = String.valueOf(percentage);

    //OS VERSION
    String osversion = String.valueOf(Build.VERSION.RELEASE);

    //CARRIER
    TelephonyManager telephonyManager = (TelephonyManager)
      context.getSystemService(Context.TELEPHONY_SERVICE);
    String carrier = telephonyManager.getNetworkOperatorName();

    //TIMEZONE MAKE
    String timezoneMake;
    TimeZone tz = TimeZone.getDefault();
    long offtz = tz.getRawOffset();

    if ((int) offtz > 0) {
      timezoneMake = ("GMT+" + (int) offtz / (60 * 60 * 1000));
    } else {
      timezoneMake = ("GMT" + (int) offtz / (60 * 60 * 1000));
    }

    //TIME
    Calendar c = Calendar.getInstance();
    long time = c.getTimeInMillis();
    String timestamp = String.valueOf(time);

    //MCC & MNC
    String networkOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    String mcc = "";
    if (networkOperator != null) {
      if (networkOperator.length() > 3) {
        mcc = (networkOperator.substring(0, 3));
      }
    }
    String mnc = "";
    networkOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    if (networkOperator != null) {
      if (networkOperator.length() > 3) {
        mnc = (networkOperator.substring(3));
      }
    }

    //COUNTRY Code
    String country = "";
    country = context.getResources().getConfiguration().locale.getCountry();

    //LANGUAGE CODE
    String language = Locale.getDefault().getLanguage();

    //Connection type
    String connectionType = "0";
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    if (activeNetwork != null) {
      connectionType = activeNetwork.getType() + "";
    }

    //-----END AD TARGETING-----//

    Map<String, String> adtargeting = adt.targetingParams;

    //SET AdTargeting Params WITH VALUE
    if (adtargeting != null) {
      adtargeting.put("ifa", ifa);
      adtargeting.put("ua", userAgent);
      adtargeting.put("bi", bi);
      adtargeting.put("asu", asu);
      adtargeting.put("an", appName);
      adtargeting.put("app_ver", appVersion);
      adtargeting.put("gdpr_applies", gdprApplies);
      adtargeting.put("gdpr_consent", consentCMP);
      adtargeting.put("wrapperType", wrapperType);
      adtargeting.put("wrapperVersion", wrapperVersion);
      adtargeting.put("wrapper_variant", "AAR");
      adtargeting.put("ip", ip);
      adtargeting.put("evw", evw);
      adtargeting.put("evh", evh);
      adtargeting.put("pxratio", pxratio);
      adtargeting.put("exp", exp);
      adtargeting.put("lmt", lmt);
      adtargeting.put("dnt", dnt);
      adtargeting.put("omidpn", omidpn);
      adtargeting.put("omidpv", omidpv);
      adtargeting.put("lat", lat);
      adtargeting.put("lon", lon);
      adtargeting.put("ltype", ltype);
      adtargeting.put("edo", edo);
      adtargeting.put("schain", schain);
    }

    //custom param
    HashMap<String, String> customTparams = new HashMap<>();
    // Entries with an empty key or value are dropped. Keys are URL-encoded here and prefixed, so a
    // key "age group" becomes "targeting.age+group". The final query loop does not encode keys
    // again.
    for (Map.Entry<String, String> entry : customTargetParams.entrySet()) {
      String keyName = entry.getKey();
      String value = entry.getValue();
      if (!TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(value)) {
        //Fix for URL encoding keyname
        String encodedKey = keyName;
        try {
          encodedKey = URLEncoder.encode(keyName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          // leave raw
        }
        customTparams.put("targeting." + encodedKey, value);
      }
    }

    Map<String, String> params = null;
    String baseUrl;
    boolean isReady = false;

    // The put order sets precedence: custom parameters override targeting entries with the same
    // key, and auid and app_domain are written last so they always hold this manager's values.
    if (!debugUrlMode) {
      params = new HashMap<>();
      params.putAll(adtargeting);
      params.putAll(customTparams);
      params.put("auid", adUnitId);
      params.put("app_domain", appDomain);
    }

    //BASE URL
    if (!debugUrlMode) {
      baseUrl = "https://t.adkit.example/adj";
    } else {
      baseUrl = adUnitId;
    }

    // Only portrait mode is supported
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      isReady = true;
    } else {
      Log.e("--->", "AdKit SDK Does not support Landscape mode");
    }

    if (isReady) {
      //SEND REQUEST GET
      InternalActionTrackerImpl responseHandler = internalTracker;
      HttpConnection httpConnection = new HttpConnection(
        new BaseNetworkManager.ConnectionMessageHandler(responseHandler));

      int method = 0;
      String url = baseUrl;
      StringBuilder listparams = new StringBuilder();
      listparams.append(url);

      // Each key is followed by "=" and its UTF-8 URL-encoded value, and an "&" goes after every
      // pair except the last. A null value leaves "key=" with nothing after it. Pair order follows
      // HashMap iteration, so it is not fixed.
      if (params != null && !params.isEmpty()) {
        listparams.append("?");
        int index = 0;
        for (String key : params.keySet()) {
          String value = params.get(key);
          listparams.append(key);
          listparams.append("=");
          if (value != null) {
            try {
              value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
              // leave raw
            }
            listparams.append(value);

          }
          if (index != params.size() - 1)
            listparams.append("&");
          index++;
        }
      }
      url = listparams.toString();

      String data = null;

      httpConnection.url = url;
      if (ConnectionManager.instance == null) {
        ConnectionManager.instance = new ConnectionManager();
      }
      ConnectionManager connectionManager = ConnectionManager.instance;
      // The connection is always queued. The queue is only processed right away while fewer than
      // 10 connections are active.
      connectionManager.pendingTasks.add(httpConnection);
      if (connectionManager.activeTasks.size() < 10) {
        connectionManager.startNextTask();
      }

      Log.i("--->", "HttpConnection create with method: " + method + " url: " + url + " data: " + data);
      Log.i("--->", "HttpConnection get with url: " + url);
      responseHandler.onAdRequestStarted(null);
    }
  }

  // Acts only for placeholder sizes, where adWidth or adHeight is 1, or for an expanded ad. In
  // those cases the container wraps its content and the view fills the root rectangle. Both size
  // fields must be non-null, since the comparison unboxes them.
  public void updateLayoutSize() {
    if ((adWidth != 1 && adHeight != 1) && mraidState != MraidProperties.State.EXPANDED) {
      return;
    }

    if (adView != null) {
      runOnUi(() -> {
        if (adViewContainer == null) {
          return;
        }
        ViewGroup.LayoutParams params = adViewContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adViewContainer.setLayoutParams(params);
        Rect visibleRect = DimensionManager.getRootRect(context);
        adView.setLayoutParams(new RelativeLayout.LayoutParams(visibleRect.width(), visibleRect.height()));
      });
    } else {
      // Without a view there is nothing to size, so the container is hidden instead.
      adViewContainer.setVisibility(View.GONE);
    }
  }

  // Sizes the web view. Interstitials fill the root rectangle. Other ads are scaled down uniformly
  // to fit adSize, which must be set. For example, 320x50 dp at density 2 is 640x100 px; with
  // 540x80 available, the width ratio is 0.84375 and the height ratio is 0.8, so the smaller wins
  // and the result is 512x80.
  public void updateWebViewSize() {
    ViewGroup.LayoutParams params = adView.getLayoutParams();

    if (isInterstitial()) {
      Rect visibleRect = DimensionManager.getRootRect(context);
      params.height = visibleRect.height();
      params.width = visibleRect.width();
    } else {
      int designedWidth = DisplayUtil.dpToPx(adWidth, context);
      int designedHeight = DisplayUtil.dpToPx(adHeight, context);
      double shrinkRatio = 1;
      int maxAvailableWidth = adSize.getWidth();
      int maxAvailableHeight = adSize.getHeight();
      int realWidth = designedWidth;
      int realHeight = designedHeight;

      // Fit the width as much as possible
      if (designedWidth > maxAvailableWidth) {
        realWidth = maxAvailableWidth;
        shrinkRatio = (double) maxAvailableWidth / designedWidth;
        realHeight = (int) (designedHeight * shrinkRatio);
      }
      // if height is still greater then available height, scale down
      if (designedHeight > maxAvailableHeight) {
        double ratio = (double) maxAvailableHeight / designedHeight;
        // The height ratio only replaces the width ratio when it shrinks the ad further, so the
        // aspect ratio is kept and both limits are met.
        if (ratio < shrinkRatio) {
          shrinkRatio = ratio;
          realHeight = maxAvailableHeight;
          realWidth = (int) (designedWidth * shrinkRatio);
        }
      }

      params.width = realWidth;
      params.height = realHeight;
    }

    runOnUi(() -> {
      adView.setLayoutParams(params);
    });
  }

  // Called once the ad response is handled. A pending prefetch render is consumed without showing
  // anything. Otherwise the content is loaded only if adReceived is set.
  public void processAd() {
    if (pendingRender) {
      pendingRender = false;
    } else if (adReceived) {
      loadAdContent();
    } else {
      Log.w("ADKIT_SDK", "Ad not received. Cannot be rendered");
    }   
  }

  // Shows a prefetched ad. If the last hidden load is at least 300 seconds old, a fresh load is
  // started with renderRequested set so it is not hidden again; otherwise the cached content is
  // loaded. lastLoadTime must already be set by a prefetch load.
  public void renderAd() {
    boolean shouldReloadAd = (Calendar.getInstance().getTimeInMillis() - lastLoadTime.getTimeInMillis()) / 1000.0 >= Integer.parseInt("300");
    if (shouldReloadAd) {
      renderRequested = true;
      loadAd();
    } else {
      loadAdContent();
    }
    adViewContainer.setVisibility(View.VISIBLE);
    adView.setVisibility(View.VISIBLE);
  }

  // Rebuilds the ad view and its content. The view is detached, reloaded or created, given bridges
  // and a first-touch listener, and re-added. An MRAID setup script is assembled, the OMID-wrapped
  // HTML is loaded, and the close button is attached and positioned.
  @SuppressLint("ClickableViewAccessibility")
  public void loadAdContent() {
    if (isInterstitial()) {
      orientationHandler.orientationApplied = true;
    }
    internalTracker.onAdLoadingStarted(this);

    if (adView != null) {
      adViewContainer.removeView(adView);
    }

    if (legacyVideoHandler != null) {
      Log.i("--->", "LegacyVideoViewHandler videoComplete()");
      LegacyVideoViewContainer videoContainer = legacyVideoHandler.videoContainer;
      if (videoContainer != null) {
        videoContainer.stopPlayback();
      }
      legacyVideoHandler = new LegacyVideoHandler(VisxAdManager.this);
    }

    // Reset JavaScript bridge container
    if (javaScriptBridge.rootContainer == null) {
      javaScriptBridge.rootContainer = (ViewGroup) ((Activity) context).getWindow().getDecorView();
    }
    
    javaScriptBridge.rootContainer.removeView(javaScriptBridge.resizeContainer);

    if (adView != null) {
      adView.reload();
    } else {
      adView = new VisxAdView(context, javaScriptBridge);
    }
    // setCloseButtonPosition reads this id back as the close button's anchor.
    adView.setId(50);

    // The first touch stops the auto refresh and the duration timer
    adView.setOnTouchListener((v, event) -> {
      adView.setOnTouchListener(null);
      if (autoRefreshHandler != null && autoRefreshTask != null) {
        autoRefreshHandler.removeCallbacks(autoRefreshTask);
      }
      refreshPending = false;
      Log.i("--->", "VisxAdView injectStopDurationTimer()");
      adView.injectJs("if (non_mraid.stopDurationTimer) { non_mraid.stopDurationTimer(); }");
      return false; // continue event handling
    });

    adView.addJavascriptInterface(primaryBridge, "add_bridge");
    adView.addJavascriptInterface(secondaryBridge, "add_bridge2");

    adViewContainer.addCustomView(adView);
    alertData = null;
    adView.setClickable(true);
    StringBuilder sb = new StringBuilder();

    DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics((Activity) context);
    Size currentSize = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
    int width = currentSize.getWidth();
    int height = currentSize.getHeight();
    Log.i("--->", "VisxAdView createAbsSizeJS(): non_mraid.setAbsSize('" + width + "','" + height + "');");
    sb.append("non_mraid.setAbsSize('" + width + "','" + height + "');");

    float displayDensity = DisplayUtil.getDisplayMetrics((Activity) context).density;
    Log.i("--->", "VisxAdView createDensityJS(): mraid.setDensity('" + displayDensity + "');");
    sb.append("mraid.setDensity('" + displayDensity + "');");

    String placementWidth = String.valueOf(adWidth);
    String placementHeight = String.valueOf(adHeight);
    String containerWidthText = String.valueOf(adViewContainer.getWidth());
    String containerHeightText = String.valueOf(adViewContainer.getHeight());
    Log.i("--->", "VisxAdView createDimensionsJS()");
    String dimensionsJs;
    // When both placement sides are larger than 1 dp, the placement size is also passed as the
    // container size. For example, 320x50 gives initPlacementDimensions(320, 50, 320, 50).
    // Otherwise the container's current pixel width and height are passed.
    if (Integer.parseInt(placementHeight) > 1 && Integer.parseInt(placementWidth) > 1) {
      dimensionsJs = "mraid.initPlacementDimensions(" + placementWidth + ", " + placementHeight + ", "
        + placementWidth + ", " + placementHeight + ");";
    } else {
      dimensionsJs = "mraid.initPlacementDimensions(" + placementWidth + ", " + placementHeight + ", "
        + containerWidthText + ", " + containerHeightText + ");";
    }
    sb.append(dimensionsJs);
    sb.append(adView.createEffectJs(getCreativePlacementEffect()));

    // The expand size is the full display converted to dp, with the custom-close flag false.
    expandProperties = new MraidProperties.ExpandProperties(
            DisplayUtil.pxToDp(currentSize.getWidth(), context),
            DisplayUtil.pxToDp(currentSize.getHeight(), context),
            false
    );

    String placementType = isInterstitial() ? "interstitial" : "inline";
    Log.i("--->", "VisxAdView createPlacementTypeJS(): internal.setPlacementType('" + placementType + "');");
    sb.append("internal.setPlacementType('" + placementType + "');");

    Log.i("--->", "VisxAdView createExpandPropertiesJS(): internal.setExpandProperties("
      + expandProperties.width + "," + expandProperties.height + ", false);");
    sb.append("internal.setExpandProperties(" + expandProperties.width + "," + expandProperties.height + ", false);");

    JSONObject features = new JSONObject(this.featureSupport);
    Log.i("--->", "VisxAdView createFeatureSupportJS() : internal.setFeatureSupport(" + features.toString() + ");");
    sb.append("internal.setFeatureSupport(" + features.toString() + ");");

    Log.i("--->", "VisxAdView createIsMediationAdViewJS(" + this.mediation + ")");
    sb.append("mraid.setIsMediationAdView(" + this.mediation + ");");

    final String injectString = sb.toString();
    // Kept in injectedScript so other code can reach the same setup script after this load.
    injectedScript = injectString;

    String omsdkJs;
    // The asset is read with a single read into a buffer of available() bytes, and only the bytes
    // actually read are decoded. A missing asset turns into an unchecked exception that aborts the
    // load.
    try (InputStream stream = context.getAssets().open("omsdk-v1.js")) {
      byte[] buffer = new byte[stream.available()];
      int read = stream.read(buffer);
      omsdkJs = new String(buffer, 0, read, "UTF-8");
    } catch (IOException e) {
      throw new UnsupportedOperationException("Yikes, omid resource not found", e);
    }

    // The OMID script is combined with the previous omsdkScript, and the result is both stored
    // back and used as the page HTML.
    omsdkScript = ScriptTemplate.inject(omsdkJs, omsdkScript);
    htmlContent = omsdkScript + "";
    adView.loadDataWithBaseURL("https://mobile-sdk-android.adkit.example", htmlContent,"text/html", "utf-8", null);
    setWebClients();

    closeButtonPosition = EnhancedMraidProperties.CloseButtonPosition.TOP_RIGHT;

    // The close button is created once per manager and kept across loads. It is only attached
    // again when it has no parent.
    if (closeButtonLayout == null) {
      closeButtonLayout = new CloseButton(context);
      closeButtonLayout.setOnClickListener(
        new View.OnClickListener() {
          // On close, the focused element type is cleared, the JavaScript bridge closes the ad,
          // the creative gets a closeAd event, and any modal screen is told it was closed.
          @Override
          public void onClick(View v) {
            if (isInterstitial()) {
              LegacyVideoHandler videoHandler = legacyVideoHandler;
              Log.i("--->", "LegacyVideoViewHandler stopVideoPlayback()");
              LegacyVideoViewContainer videoContainer = videoHandler.videoContainer;
              if (videoContainer != null) {
                videoContainer.stopPlayback();
              }
            }
            adView.setFocusedElementType("");
            javaScriptBridge.close();
            if (adView != null) {
              Log.i("--->", "VisxAdView fireCloseAdEvent()");
              adView.fireEvent("closeAd");
            }
            if (adViewContainer.getModalViewCallback() != null) {
              adViewContainer.getModalViewCallback().onClosed();
            }
          }
        }
      );
    }
    if (closeButtonLayout.getParent() == null) {
      adViewContainer.addCustomView(closeButtonLayout);
    }
    // At load time the close button is shown only for interstitials; inline ads start with it
    // gone.
    layoutCloseButton(isInterstitial());

    setCloseButtonPosition(closeButtonPosition);
    adViewContainer.setVisibility(View.VISIBLE);
    adView.setVisibility(View.VISIBLE);
  }

  //Developer API for custom position of Close button
  public void setCloseButtonPosition(EnhancedMraidProperties.CloseButtonPosition position) {
    CloseButton closeButton = closeButtonLayout;
    int anchorId = adView.getId();
    closeButton.closeButtonPosition = position;
    closeButton.anchorId = anchorId;
    closeButton.adPosition = adPosition;
    closeButton.applyMargin = useFixedHeight;
    closeButton.density = density;
    closeButton.applyLayout();
    closeButtonLayout.resize(adView.getHeight(), density);
  }

  // When hidden, the inner button becomes INVISIBLE, so it keeps its space in the layout. When
  // shown, the button is brought in front of the ad. Either way it is laid out again and resized
  // to the ad's height.
  public void setCloseButtonVisible(boolean visible) {
    closeButtonLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (visible) {
      closeButtonLayout.setVisibility(View.VISIBLE);
      closeButtonLayout.closeButton.setVisibility(View.VISIBLE);
      closeButtonLayout.bringToFront();
    } else {
      closeButtonLayout.closeButton.setVisibility(View.INVISIBLE);
    }
    closeButtonLayout.applyLayout();
    closeButtonLayout.resize(adView.getHeight(), density);
  }

  // The argument sets the whole close button layout to VISIBLE or GONE, then resizes it to the ad
  // view's current height.
  public void layoutCloseButton(boolean visible) {
    closeButtonLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    closeButtonLayout.resize(adView.getHeight(), density);
  }

  // Collapses a resized ad on the UI thread. The target height is 20 dp, or fallbackHeight dp when
  // useFixedHeight is false, converted with density. For example, at density 3 it is 60 px. "true"
  // animates from startHeight over 700 ms. Any other value realigns the container and sets the
  // height at once. Both paths hide the close button and set the DEFAULT state.
  public void resizeAd(String isExpanded) {
    runOnUi(() -> {
      int fixedHeight = (int) (20 * density);
      if (!useFixedHeight) {
        fixedHeight = (int) (fallbackHeight * density);
      }

      // The argument is compared as text, so only the exact string "true" picks the animated path.
      if (isExpanded.equals("true")) {
        Animation a = new ResizeAnimation(adView, startHeight, fixedHeight);
        a.setDuration(700);
        a.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
            // Clicks are turned off while the view animates and turned back on at the end, when
            // the container's layout params are set back to restoreWidth and restoreHeight.
            adView.setClickable(false);
            adView.setLongClickable(false);
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            adView.setClickable(true);
            adView.setLongClickable(true);

            adViewContainer.getLayoutParams().width = VisxAdManager.this.restoreWidth;
            adViewContainer.getLayoutParams().height = VisxAdManager.this.restoreHeight;
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }
        });
        adView.startAnimation(a);

        LegacyVideoHandler videoHandler = legacyVideoHandler;
        Log.i("--->", "LegacyVideoViewHandler closeResizedVideo()");
        LegacyVideoViewContainer videoContainer = videoHandler.videoContainer;
        if (videoContainer != null) {
          videoContainer.closeResizedVideo();
        }
      } else {
        // Fix vertical alignment according to ad position

        if (adViewContainer.getParent() instanceof RelativeLayout) {
          RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
          );
          if (adPosition == EnhancedMraidProperties.AdPosition.TOP) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          }
          adViewContainer.setLayoutParams(layoutParams);
        } else if (adViewContainer.getParent() instanceof FrameLayout) {
          FrameLayout.LayoutParams layoutParams;
          if (adPosition == EnhancedMraidProperties.AdPosition.TOP) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
          } else {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
          }
          adViewContainer.setLayoutParams(layoutParams);
        } else {
          Log.d("YMNSDK", "Ad space parent view is not RelativeLayout or FrameLayout, skipping vertical alignment.");
        }

        // The cast assumes the ad view carries RelativeLayout params, which is what updateLayout
        // and updateLayoutSize set.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        params.height = fixedHeight;

        adView.setLayoutParams(params);
      }

      layoutCloseButton(false);
      adView.setState(MraidProperties.State.DEFAULT);
      mraidState = MraidProperties.State.DEFAULT;
    });
  }

  // Despite the name, this setter marks the manager as created for a mediation call;
  // getIsMediationCall reads the flag back.
  public void isMediationCall() {
      mediationCall = true;
  }

  public boolean getIsMediationCall() {
    return mediationCall;
  }

  // Stores the coordinates as decimal strings, which sendAdRequest later copies into the lat and
  // lon parameters.
  public void setLatLng(double lat, double lng, String provider) {
    latitude = String.valueOf(lat);
    longitude = String.valueOf(lng);

    Log.i("--->", "Permission Granted (SDK Check) - LAT: " + lat + " LON: " + lng + " Provider: " + provider);
  }

  // Registers one observer on system settings, with descendants included, and routes volume
  // changes to mediaChangeCallback. The direct onChange call pushes the current volume to the
  // creative right away instead of waiting for the first change. It does nothing once stopped is
  // set.
  public synchronized void registerVolumeListener() {
    if (stopped) return;

    if (volumeObserver == null) {
      Log.d("MediaVolumeHelper", "registerVolumeChangeListener");
      ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ContentObserver observer = new MediaVolumeHelper.SettingsContentObserver(new Handler(), mediaChangeCallback);
      context.getApplicationContext().getContentResolver()
        .registerContentObserver(Settings.System.CONTENT_URI, true, observer);
      volumeObserver = observer;
      observer.onChange(true);
    }
  }

  // Sends the music stream volume as a fraction of its maximum. For example, level 7 of 15 gives
  // about 0.467, which goes to the ad view as a volume event.
  public MediaVolumeHelper.MediaChangeCallback mediaChangeCallback = new MediaVolumeHelper.MediaChangeCallback() {
    @Override
    public void onVolumeChange() {
      Log.d("MediaVolumeHelper", "getAudioManager");
      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      Log.d("MediaVolumeHelper", "getDeviceVolume = " + volume);
      adView.setVolumeAndFireEvent(volume);
    }
  };

  // Unregisters the observer from the same application content resolver it was registered on.
  public final synchronized void unregisterVolumeListener() {
    if (volumeObserver != null) {
      Log.d("MediaVolumeHelper", "unregisterVolumeChangeListener");
      context.getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }
  }

  // Stores the anchor and attaches the container as a standard understitial. The container must
  // already exist, which Builder.build ensures.
  public void setUnderstitial(final View anchorView) {
    Log.d("--->", "YocAdVManager setUnderstitial()");

    VisxAdManager.this.anchorView = anchorView;
    UnderstitialHandler.attach(VisxAdManager.this.adViewContainer, anchorView, UnderstitialHandler.UnderstitialType.STANDARD, VisxAdManager.this.scrollListenerPresent);

  }


  public void setUnderstitialMini(final View anchorView) {
    Log.d("--->", "VisxAdManager setUnderstitialMini()");

    VisxAdManager.this.anchorView = anchorView;
    UnderstitialHandler.attach(VisxAdManager.this.adViewContainer, anchorView, UnderstitialHandler.UnderstitialType.MINI, VisxAdManager.this.scrollListenerPresent);
  }

  // Does nothing unless the container already has an understitial handler; otherwise it
  // repositions using the handler's own type.
  public void updateUnderstitialPosition() {
    if (adViewContainer.getUnderstitialHandler() != null) {
      UnderstitialHandler understitialHandler = adViewContainer.getUnderstitialHandler();
      understitialHandler.updatePosition(understitialHandler.type);
    }
  }

  // Shows a universal ad according to placementType. "understitial" attaches the universal
  // understitial. "understitial-mini" sizes the container to full width and containerHeight,
  // clears the scroll listeners of a RecyclerView anchor, and attaches the mini variant. Anything
  // else just adjusts scroll layouts. A null anchor or container throws.
  public void showUniversalAd() {
    if (this.anchorView == null || this.adViewContainer == null) {
      Log.e("--->", "setUniversalAd() anchorView or container is null");
      throw new RuntimeException("Some required properties (anchorView or yocAdViewContainer) have null value");
    }
    if (placementType.equals("understitial")) {
      UnderstitialHandler.attach(adViewContainer, anchorView, UnderstitialHandler.UnderstitialType.UNIVERSAL, scrollListenerPresent);
    } else if (placementType.equals("understitial-mini")) {
      runOnUi(() -> adViewContainer.setLayoutParams(new RelativeLayout.LayoutParams(
              RecyclerView.LayoutParams.MATCH_PARENT,
              DisplayUtil.dpToPx(containerHeight, context)
      )));
      if (anchorView instanceof RecyclerView) {
        ((RecyclerView) anchorView).clearOnScrollListeners();
      }
      UnderstitialHandler.attach(adViewContainer, anchorView, UnderstitialHandler.UnderstitialType.MINI, scrollListenerPresent);
    } else {
      adjustScrollLayout();
    }
  }

  // An empty or null type falls back to "banner". If the view already exists, the matching effect
  // script is injected at once so the change takes effect without a reload.
  public void setPlacementType(String placementType) {
    if (!TextUtils.isEmpty(placementType)) {
      this.placementType = placementType;
    } else {
      this.placementType = "banner";
    }
    if (adViewContainer != null && adView != null) {
      adView.injectJs(adView.createEffectJs(getCreativePlacementEffect()));
    }
  }

  public String getCreativePlacementEffect() {
    return placementType != null && !placementType.isEmpty() ? placementType : "banner";
  }

  // Collapses the placement on the UI thread: the container wraps its content, the ad view becomes
  // 0x0, and any modal screen is told it closed. Universal ads also fire visxClosePlacement to the
  // creative.
  public void closePlacement() {
    runOnUi(() -> {
      adViewContainer.setLayoutParams(new RelativeLayout.LayoutParams(
              RecyclerView.LayoutParams.WRAP_CONTENT,
              RecyclerView.LayoutParams.WRAP_CONTENT
      ));
      adView.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
      if (adViewContainer.getModalViewCallback() != null) {
        adViewContainer.getModalViewCallback().onClosed();
      }
    });
    if (universalAd) {
      adView.fireSuccessEvent("visxClosePlacement");
    }
  }

  // Empties and hides the container and drops the view, so the next loadAdContent creates a new
  // VisxAdView instead of reloading.
  public void clearAd() {
    runOnUi(() -> {
      adViewContainer.removeAllViews();
      adViewContainer.setVisibility(View.GONE);
      adView = null;
    });
  }

  // Applies adWidth and adHeight, and for non-mediation ads also containerWidth and
  // containerHeight, all converted from dp to px. Mediation ads keep whatever size their container
  // has. Redraw and scroll adjustment are optional steps on the same UI pass.
  public void updateLayout(boolean isRedraw, boolean isScrollLayout) {
    runOnUi(() -> {
      adView.setLayoutParams(new RelativeLayout.LayoutParams(
        DisplayUtil.dpToPx(adWidth, context),
        DisplayUtil.dpToPx(adHeight, context)
      ));

      if (!mediation) {
        adViewContainer.setLayoutParams(new RelativeLayout.LayoutParams(
          DisplayUtil.dpToPx(containerWidth, context),
          DisplayUtil.dpToPx(containerHeight, context)
        ));
      }

      if (isRedraw) {
        adView.invalidate();
        adViewContainer.invalidate();
      }
      
      if (isScrollLayout) {
        adjustScrollLayout();
      }
    });

  }

  public View getAnchorView() {
    return anchorView;
  }

  // With a backfilling handler the interstitial is shown through it. Otherwise the container is
  // published in interstitialsMap under adUnitId before the activity starts. A failed start is
  // only logged, and the map entry stays.
  public void showModalInterstitial() {
    if (backfillingHandler != null) {
      backfillingHandler.showInterstitial();
    } else {
      interstitialsMap.put(adUnitId, adViewContainer);
      final Intent modalExpandIntent = VisxInterstitialActivity.createIntent(this.context, adUnitId);
      try {
        context.startActivity(modalExpandIntent);
      } catch (Exception ex) {
        Log.d("ADKIT_SDK", "VisxInterstitialActivity start failed. ", ex);
      }      
    }
  }

  // Works like interstitialsMap for expanded ads: showModalExpandedAd registers the container
  // under adUnitId before the modal activity is launched.
  public static HashMap<String, VisxAdViewContainer> expandMap = new HashMap<>();

  public void showModalExpandedAd() {
    expandMap.put(adUnitId, adViewContainer);
    final Intent modalExpandIntent = VisxExpandAdModalActivity.createIntent(this.context, adUnitId);
    
    try {
      context.startActivity(modalExpandIntent);
    }
    catch (Exception ex) {
      Log.d("ADKIT_SDK", "VisxExpandAdModalActivity start failed. ", ex);
    }
  }

  public void initNextMediationAdapter() {
    if (backfillingHandler != null) {
      backfillingHandler.initNextMediationAdapter(context);
    } else {
      Log.w("ADKIT_SDK", " backfillingMediationHandler object is null, cannot call next mediation adapter" +
              " from backfilling response");
    }
  }

  // Collects settings on a new VisxAdManager. build validates them and marks the manager ready.
  public static class Builder {
    public VisxAdManager adManager;

    public Builder() {
      VISXAdTargeting.getInstance().setContext("builder");
      adManager = new VisxAdManager();
      // Debug URL mode is on exactly when the DebugUrlModeLocker class is absent from the
      // Builder's package.
      try {
        Class.forName(new StringBuilder().append(this.getClass().getPackage().getName()).append(".").append("DebugUrlModeLocker").toString());
      } catch (ClassNotFoundException ignored) {
        VISXLog.logDebug("Debug URL mode is enabled.");
        adManager.debugUrlMode = true;
      }
    }

    /**
     * A null size leaves adWidth null, which build then reports as an invalid AdSize. The
     * interstitial flag and placement type both come from the size's placement type.
     */
    public Builder adSize(AdSize size) {
      if (size != null) {
        adManager.adWidth = size.getWidth();
        adManager.adHeight = size.getHeight();
        adManager.publisherWidth = size.getWidth();
        adManager.publisherHeight = size.getHeight();
        adManager.interstitial = size.getPlacementType() == PlacementType.INTERSTITIAL;
        adManager.adPlacementType = size.getPlacementType();
      }
      return this;
    }

    public Builder callback(ActionTracker actionTracker) {
      adManager.actionTracker = actionTracker;
      return this;
    }

    public Builder customTargetParams(HashMap<String, String> customTargetParams) {
      adManager.customTargetParams = customTargetParams;
      return this;
    }

    /**
     * Fires standard ad request optimistically and caches the response in memory.
     * Call {@link VisxAdManager#renderAd} to render ad from cache.
     * If a cached ad already exists, ad is reloaded if it is older than 5 minutes, otherwise not.
     */
    public Builder prefetchAd() {
      adManager.prefetchRequested = true;
      return this;
    }

    /**
     * Sets the ad unit id identifying this {@link VisxAdManager}.
     *
     * @param adUnitId the ad unit id
     */
    public Builder visxAdUnitID(String adUnitId) {
      adManager.adUnitId = adUnitId;
      return this;
    }

    public Builder context(Context context) {
      adManager.context = context;
      return this;
    }

    public Builder anchorView(View anchorView) {
      adManager.anchorView = anchorView;
      return this;
    }

    /**
     * Empty values are ignored, so appDomain keeps its "" default and is still sent as app_domain.
     */
    public Builder appDomain(String appDomain) {
      if (!TextUtils.isEmpty(appDomain)) {
        adManager.appDomain = appDomain;
      }
      return this;
    }

    public Builder setMediation() {
      adManager.mediation = true;
      return this;
    }

    public Builder setUniversalAd(boolean isUniversalAd) {
      adManager.universalAd = isUniversalAd;
      return this;
    }

    public Builder setScrollListenerPresent(boolean scrollListenerPresent) {
      adManager.scrollListenerPresent = scrollListenerPresent;
      return this;
    }

    /**
     * Validate parameters and set optional values.
     *
     * @return {@link VisxAdManager}
     */
    public VisxAdManager build() {
      if (adManager.actionTracker == null) {
        adManager.actionTracker = new IdleActionTracker();
      }
      if (!(adManager.context instanceof Activity)) {
        adManager.actionTracker.onAdLoadingFailed(adManager, "Parameter context has to be a valid Activity context.", true);
        return adManager;
      }
      if (adManager.adUnitId == null || adManager.adUnitId.length() <= 0) {
        adManager.actionTracker.onAdLoadingFailed(adManager, adManager.debugUrlMode ? "Please provide a valid URL." : "Please provide a valid AdKit Ad Unit ID.", true);
        return adManager;
      }
      if (adManager.adWidth == null) {
        adManager.actionTracker.onAdLoadingFailed(adManager, "Please provide a valid AdSize.", true);
        return adManager;
      }

      // supported APIs for native SDK calls
      HashMap<String, Boolean> featureSupport = new HashMap<>();
      // SMS
      featureSupport.put(NativeFeature.SMS.key, adManager.context.getPackageManager().hasSystemFeature("android.hardware.telephony"));
      // TEL
      featureSupport.put(NativeFeature.TEL.key, true);
      // CALENDAR
      featureSupport.put(NativeFeature.CALENDAR.key, true);
      // STORE_PICTURE
      featureSupport.put(NativeFeature.STORE_PICTURE.key, adManager.context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
      // INLINE_VIDEO
      featureSupport.put(NativeFeature.INLINE_VIDEO.key, true);
      adManager.featureSupport = featureSupport;
      adManager.adViewContainer = new VisxAdViewContainer(adManager.context);

      // The advertising-id lookup starts here, before ready is set, and runs asynchronously, so
      // the first request may go out before advertisingId is filled.
      try {
        Class.forName("com.google.android.gms.common.GoogleApiAvailabilityLight");
        //Execute advertising id task to get Google Play services advertising id
        fetchAdvertisingId(adManager);
      } catch (ClassNotFoundException e) {
        adManager.actionTracker.onAdLoadingFailed(adManager, "The AdKit Android SDK could not be initialized because the " +
                "Google Play Services utility library com.google.android.gms.common.GoogleApiAvailabilityLight " +
                "could not be found.", true);
        return adManager;
      }

      // Indicates that we could pass the validation and can use this as an ad manager.
      adManager.ready = true;

      return adManager;
    }
  }

  public final void setWebClients() {
    adView.setWebViewClient(new CustomWebViewClient(VisxAdManager.this));
    adView.setWebChromeClient(new CustomWebChromeClient(VisxAdManager.this));
  }

  /**
   * Adjust a layout container if it is an ScrollView or a RecyclerView when the Ad is rendered by:
   * 1) Dynamically setting the match parent in the root container.
   * 2) Disabling the understitial effect on the Understitial Handler.
   */
  public final void adjustScrollLayout() {
    if (VisxAdManager.this.anchorView instanceof ScrollView ||
      VisxAdManager.this.anchorView instanceof RecyclerView) {
      adViewContainer.setLayoutParams(new RelativeLayout.LayoutParams(
              RecyclerView.LayoutParams.MATCH_PARENT,
              RecyclerView.LayoutParams.WRAP_CONTENT));
      if (adViewContainer.getUnderstitialHandler() != null) {
        adViewContainer.getUnderstitialHandler().disableUndestitalEffect(VisxAdManager.this.anchorView);
      }
    }
  }

  // Posts to the UI thread through the Activity. With a null context or runnable it only logs a
  // warning and the work is dropped.
  public final void runOnUi(Runnable runnable) {
    if (context != null && runnable != null) {
      ((Activity) context).runOnUiThread(runnable);
    } else {
      Log.w("ADKIT_SDK", "runOnUiThread Context and/or Runnable null");
    }
  }

  public boolean isUniversalAd() {
    return universalAd;
  }

  public boolean isInterstitial() {
    return interstitial;
  }

  public int getPublisherWidth() {
    return publisherWidth;
  }

  public int getPublisherHeight() {
    return publisherHeight;
  }
}
