/*
 * Handles page events for the ad's WebView, reading and writing shared state on the VisxAdManager
 * it is given. The first finished page load runs the ready sequence: it injects scripts, moves the
 * MRAID state to DEFAULT, fires ready, sizes and shows the view, reports its dp position relative
 * to the anchor, and starts one Open Measurement session. Starting that session also activates the
 * OM SDK and its screen and volume observers when needed. Resource loads listed in the manager's
 * event queue go to the external browser. Link clicks are routed by scheme to a browser, dialer or
 * SMS app, and mraid.js and favicon requests on the assets host are answered locally.
 */
package app.bridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.iab.omid.library.yoc.ActivationState;
import com.iab.omid.library.yoc.Omid;
import com.iab.omid.library.yoc.adsession.ActiveAdSession;
import com.iab.omid.library.yoc.adsession.AdSessionConfiguration;
import com.iab.omid.library.yoc.adsession.AdSessionContext;
import com.iab.omid.library.yoc.adsession.AdSessionContextType;
import com.iab.omid.library.yoc.adsession.CreativeType;
import com.iab.omid.library.yoc.adsession.ImpressionType;
import com.iab.omid.library.yoc.adsession.Owner;
import com.iab.omid.library.yoc.adsession.Partner;
import com.iab.omid.library.yoc.devicevolume.Scheduler;
import com.iab.omid.library.yoc.devicevolume.VolumeObserver;
import com.iab.omid.library.yoc.devicevolume.VolumeSource;
import com.iab.omid.library.yoc.internal.AppStateMonitor;
import com.iab.omid.library.yoc.internal.ContextHolder;
import com.iab.omid.library.yoc.internal.DeviceStateCoordinator;
import com.iab.omid.library.yoc.internal.OmidBridge;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.session.AdSessionRegistry;
import com.iab.omid.library.yoc.util.JsonUtils;
import com.iab.omid.library.yoc.util.Utils;
import com.iab.omid.library.yoc.walking.TreeWalker;
import com.quanorel.sdk.VisxAdManager;
import com.quanorel.sdk.adview.DimensionManager;
import com.quanorel.sdk.adview.VisxAdView;
import com.quanorel.sdk.mraid.MraidProperties;
import com.quanorel.sdk.mraid.NativeFeature;
import com.quanorel.sdk.util.Util;
import com.quanorel.sdk.util.VISXLog;

import java.io.IOException;
import java.util.List;

public class CustomWebViewClient extends WebViewClient {
    /**
     * Shared with the rest of the ad. Each callback reads its context or flags, and onPageFinished
     * also writes its MRAID state and OM session.
     */
    public final VisxAdManager manager;
    /**
     * Set by the first onPageFinished that finds an ad view and never reset, so later
     * page-finished callbacks on this client skip the ready sequence.
     */
    public boolean pageReady = false;

    public CustomWebViewClient(VisxAdManager adManager) {
        super();
        VISXLog.logInfo("--->", "CustomWebViewClient CONSTRUCTOR");
        this.manager = adManager;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.i("--->", "CustomWebViewClient onLoadResource: " + url);
        super.onLoadResource(view, url);
        List<String> eventQueue = this.manager.eventQueue;
        // A null queue turns off the browser redirect; the base call above still runs.
        if (eventQueue == null) {
            return;
        }
        // Listed URLs are opened in the external browser instead of the ad view
        if (eventQueue.contains(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            // The ad view's current load is stopped before the URL is handed to the browser.
            this.manager.adView.stopLoading();
            this.manager.javaScriptBridge.openInBrowser(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i("--->", "CustomWebViewClient onPageFinished: " + url);
        // When adView is null the method does nothing and pageReady stays false, so a later finish
        // can still run the sequence.
        if (!this.pageReady && this.manager.adView != null) {
            this.pageReady = true;
            super.onPageFinished(view, url);
            // The manager's script is injected before the state changes to DEFAULT and before the
            // ready event reaches the page.
            this.manager.adView.injectJs(this.manager.injectedScript);
            VisxAdView readyView = this.manager.adView;
            if (readyView != null) {
                Log.i("--->", "VisxAdView checkReady()");
                readyView.setState(MraidProperties.State.DEFAULT);
                readyView.fireEvent("ready");
                this.manager.adView.getAbsoluteScreenSize();
                VisxAdManager adManager = this.manager;
                // The manager keeps its own copy of the MRAID state, set to the same value the
                // view was given.
                adManager.mraidState = MraidProperties.State.DEFAULT;
                this.manager.internalTracker.onAdLoadingFinished(this.manager, "HTML Ad loaded in the VisxAdViewContainer.");
                this.manager.updateWebViewSize();
                this.manager.adView.setVisibility(View.VISIBLE);
                this.manager.registerVolumeListener();
                // Adds a style rule that makes the tap highlight transparent on every element. The
                // script expects the page to have a head element.
                this.manager.adView.injectJs("var s = document.createElement('style');s.innerHTML = '* { -webkit-tap-highlight-color: rgba(0,0,0,0); }'; document.querySelector('head').appendChild(s);");

                // Report the ad's position relative to the anchor view, in dp
                VisxAdView positionedView = this.manager.adView;
                Context positionContext = this.manager.context;
                Rect anchorRect = DimensionManager.getVisibleRect(positionContext, this.manager.getAnchorView());
                int[] location = new int[2];
                positionedView.getLocationOnScreen(location);
                // Sizes come from the layout params and offsets from the screen location minus the
                // anchor's visible rect, each divided by density and rounded. For example, with
                // density 2.5, a 300 px screen x and an anchor left of 50 give x = round(250 /
                // 2.5) = 100.
                int height = Math.round(positionedView.getLayoutParams().height / positionContext.getResources().getDisplayMetrics().density);
                int width = Math.round(positionedView.getLayoutParams().width / positionContext.getResources().getDisplayMetrics().density);
                int x = Math.round((location[0] - anchorRect.left) / positionContext.getResources().getDisplayMetrics().density);
                int y = Math.round((location[1] - anchorRect.top) / positionContext.getResources().getDisplayMetrics().density);
                // The JSON holds only integers, so wrapping it in single quotes inside the script
                // needs no escaping.
                String position = "{ \"x\" : " + x + " , \"y\" : " + y + " , \"width\" : " + width
                        + " , \"height\" : " + height + " }";
                String positionScript = "non_mraid.setDefaultPosition('" + position + "');";
                Log.i("--->", "VisxAdView setDefaultPosition(): " + positionScript);
                positionedView.injectJs(positionScript);

                // Starts one OM session for the ad; a session that is already running is kept.
                if (this.manager.adSession == null) {
                    Context context = this.manager.context;
                    VisxAdView visxAdView = this.manager.adView;
                    String customReferenceData = "";
                    // The creative type is fixed to HTML display, which makes the media events
                    // owner NONE below.
                    CreativeType creativeType = CreativeType.HTML_DISPLAY;

                    // Activate the OM SDK if it is not active yet
                    Context applicationContext = context.getApplicationContext();
                    // The activation state is shared across ads, so the setup below is skipped
                    // once an earlier ad has activated it.
                    ActivationState activationState = Omid.activationState;
                    Context appContext = applicationContext.getApplicationContext();
                    Utils.checkNotNull(appContext, "Application Context cannot be null");
                    if (!activationState.activated) {
                        activationState.activated = true;
                        DeviceStateCoordinator coordinator;
                        if ((coordinator = DeviceStateCoordinator.getInstance()).timeSource == null) {
                            throw null;
                        }
                        VolumeSource volumeSource = new VolumeSource();
                        Scheduler scheduler = coordinator.scheduler;
                        Handler handler = new Handler();
                        if (scheduler == null) {
                            throw null;
                        }
                        // The volume observer gets a Handler bound to this thread's looper and the
                        // coordinator as its listener. It only starts observing when the first
                        // session starts below.
                        coordinator.volumeObserver = new VolumeObserver(handler, appContext, volumeSource, coordinator);
                        // Both singletons keep the application context rather than the context
                        // passed in.
                        AppStateMonitor.instance.context = appContext.getApplicationContext();
                        JsonUtils.init(appContext);
                        ContextHolder.instance.context = appContext.getApplicationContext();
                    }
                    if (!Omid.activationState.activated) {
                        Log.e("OM-SDK-Error", "Open Measurment SDK faild to activate");
                    }

                    // Impressions are counted when rendering begins and are owned by JavaScript.
                    // With these fixed values the checks below pass: the owner is not NONE, and
                    // neither type is DEFINED_BY_JAVASCRIPT with a native owner.
                    ImpressionType impressionType = ImpressionType.BEGIN_TO_RENDER;
                    Owner owner = Owner.JAVASCRIPT;
                    Owner mediaEventsOwner;
                    if (creativeType != CreativeType.HTML_DISPLAY && creativeType != CreativeType.DEFINED_BY_JAVASCRIPT) {
                        mediaEventsOwner = Owner.NATIVE;
                    } else {
                        mediaEventsOwner = Owner.NONE;
                    }
                    boolean isolateVerificationScripts = false;
                    Utils.checkNotNull(creativeType, "CreativeType is null");
                    Utils.checkNotNull(impressionType, "ImpressionType is null");
                    Utils.checkNotNull(owner, "Impression owner is null");
                    if (owner == Owner.NONE) {
                        throw new IllegalArgumentException("Impression owner is none");
                    }
                    if (creativeType == CreativeType.DEFINED_BY_JAVASCRIPT && owner == Owner.NATIVE) {
                        throw new IllegalArgumentException("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
                    }
                    if (impressionType == ImpressionType.DEFINED_BY_JAVASCRIPT && owner == Owner.NATIVE) {
                        throw new IllegalArgumentException("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
                    }
                    AdSessionConfiguration configuration = new AdSessionConfiguration(creativeType, impressionType, owner, mediaEventsOwner, isolateVerificationScripts);
                    // The partner name and version are constants, so these non-empty checks always
                    // pass.
                    Utils.checkNotEmpty("Examplepartner", "Name is null or empty");
                    Utils.checkNotEmpty("1.1.0", "Version is null or empty");
                    Partner partner = new Partner("Examplepartner", "1.1.0");
                    Utils.checkNotNull(partner, "Partner is null");
                    Utils.checkNotNull(visxAdView, "WebView is null");
                    // Uses the HTML context type with the ad view as the web view and the other
                    // optional arguments set to null.
                    AdSessionContext adSessionContext = new AdSessionContext(partner, visxAdView, null, null, null, customReferenceData,
                            AdSessionContextType.HTML);
                    // Activation was attempted above, so this throws only if the flag is still
                    // false.
                    if (!Omid.activationState.activated) {
                        throw new IllegalStateException("Method called before OM SDK activation");
                    }
                    Utils.checkNotNull(configuration, "AdSessionConfiguration is null");
                    Utils.checkNotNull(adSessionContext, "AdSessionContext is null");
                    ActiveAdSession session = new ActiveAdSession(configuration, adSessionContext);
                    session.registerAdView(visxAdView);
                    // Storing the session on the manager makes the null check above skip session
                    // creation on any later call.
                    this.manager.adSession = session;

                    // Start the session; the first active session also starts the SDK's observers
                    if (!session.started) {
                        session.started = true;
                        AdSessionRegistry sessionRegistry = AdSessionRegistry.instance;
                        // Read before the add, so this session itself isn't counted as an earlier
                        // one.
                        boolean hadActiveSessions = sessionRegistry.hasActiveSessions();
                        sessionRegistry.adSessions.add(session);
                        if (!hadActiveSessions) {
                            DeviceStateCoordinator coordinator;
                            if ((coordinator = DeviceStateCoordinator.getInstance()) == null) {
                                throw null;
                            }
                            AppStateMonitor stateMonitor = AppStateMonitor.instance;
                            stateMonitor.listener = coordinator;
                            stateMonitor.receiver = new app.web.load.ScreenStateReceiver(stateMonitor);
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                            // Screen-off, screen-on and user-present broadcasts feed the state
                            // monitor, which reports to the coordinator set as its listener.
                            stateMonitor.context.registerReceiver(stateMonitor.receiver, intentFilter);
                            stateMonitor.started = true;
                            stateMonitor.publishState();
                            // The tree walker starts only while the app is not in the background.
                            if (!AppStateMonitor.instance.inBackground) {
                                TreeWalker.instance.start();
                            }
                            VolumeObserver volumeObserver = coordinator.volumeObserver;
                            float deviceVolume = volumeObserver.getVolume();
                            // The current volume is stored and pushed to the listener once. After
                            // that, the observer on Settings.System, including descendant URIs,
                            // reports later changes.
                            volumeObserver.lastVolume = deviceVolume;
                            volumeObserver.volumeListener.onVolumeChanged(deviceVolume);
                            volumeObserver.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
                        }
                        float deviceVolume = DeviceStateCoordinator.getInstance().deviceVolume;
                        AdSessionStatePublisher publisher;
                        if ((publisher = session.statePublisher) == null) {
                            throw null;
                        }
                        // The page's OM script receives the coordinator's current device volume
                        // before the session's start event is sent.
                        OmidBridge.instance.callMethod(publisher.getWebView(), "setDeviceVolume", new Object[]{deviceVolume});
                        session.statePublisher.startSession(session, session.configuration);
                    }
                } else {
                    Log.w("VISX_SDK", "AdSession already started in startOMSDKSession");
                }
            } else {
                throw null;
            }
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("--->", "CustomWebViewClient shouldOverrideUrlLoading: " + url);
        // Null or empty URLs are left to the WebView.
        if (url == null || url.length() <= 0) {
            return false;
        }
        // Web links open in an external app through ACTION_VIEW instead of navigating the ad.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            this.manager.context.startActivity(intent);
            return true;
        } else if (url.startsWith("tel:")) {
            // DIAL only pre-fills the number. The user still has to place the call. Without a
            // dialer app the link is swallowed, as an unsupported SMS link is.
            try {
                this.manager.context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.w("VISX_SDK", "No app to dial " + url);
            }
            return true;
        } else if (!url.startsWith("sms:")) {
            // Any other scheme is left to the WebView.
            return false;
        } else {
            // With the SMS feature off, the link is consumed without opening anything.
            if (!this.manager.featureSupport.get(NativeFeature.SMS.key)) {
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The body is split off at ?body=. For example, sms:123?body=hi%20there gives the
            // number part sms:123, and hi%20there is passed through Util.decodeUrl into the
            // sms_body extra that messaging apps read.
            String[] split = url.split("\\?body=");
            if (split.length > 1) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(split[0]));
                intent.putExtra("sms_body", Util.decodeUrl(split[1]));
            }
            this.manager.context.startActivity(intent);
            return true;
        }
    }

    @Override
    @Nullable
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Requests with no URL go straight to the default handling.
        if (!(request == null || request.getUrl() == null)) {
            String uri = request.getUrl().toString();
            // Any mraid.js URL on the assets host is answered from the bundled mraid.js asset, so
            // the script comes from the app rather than the network.
            if (uri.startsWith("https://assets.example") && uri.contains("mraid.js")) {
                try {
                    return new WebResourceResponse("application/javascript", "utf-8", this.manager.context.getResources().getAssets().open("mraid.js"));
                } catch (IOException e) {
                    // On a read failure the request falls through to the default loading at the
                    // end.
                    Log.e("--->", "Resource loading for request" + request.getUrl().toString() + " failed with message: " + e.getMessage(), e);
                }
            } else if (uri.equals("https://assets.example/favicon.ico")) {
                // The favicon gets an empty 204 response, so no network request is made for it.
                return new WebResourceResponse(null, null, 204, "No Content", null, null);
            }
        }
        // The base implementation returns null, so the WebView loads the request itself.
        return super.shouldInterceptRequest(view, request);
    }
}
