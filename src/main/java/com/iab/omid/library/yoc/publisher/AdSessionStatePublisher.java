/*
 * Talks to the OM SDK JS service in the session's WebView, held weakly: startSession(session,
 * configuration) sends the session start and records when it happened, on the walker's clock
 * (System.nanoTime), so that walks begun before the start leave the session alone; adState is the
 * visibility state that the walking tasks last published; clearWebView() drops the WebView when
 * the session finishes.
 */
package com.iab.omid.library.yoc.publisher;

import android.webkit.WebView;

import com.iab.omid.library.yoc.adsession.ActiveAdSession;
import com.iab.omid.library.yoc.adsession.AdSessionConfiguration;
import com.iab.omid.library.yoc.adsession.AdSessionContext;
import com.iab.omid.library.yoc.internal.OmidBridge;
import com.iab.omid.library.yoc.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSessionStatePublisher {

    public enum AdState {
        AD_STATE_VISIBLE,
        AD_STATE_NOTVISIBLE
    }

    public WeakReference<WebView> webViewReference;
    public AdState adState;
    public long sessionStartTime;

    public AdSessionStatePublisher(WebView webView) {
        this.webViewReference = new WeakReference<>(webView);
    }

    public WebView getWebView() {
        return webViewReference.get();
    }

    public void clearWebView() {
        webViewReference.clear();
    }

    public void startSession(ActiveAdSession session, AdSessionConfiguration configuration) {
        sessionStartTime = System.nanoTime();
        AdSessionContext context = session.context;
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("impressionOwner", configuration.impressionOwner);
            parameters.put("mediaEventsOwner", configuration.mediaEventsOwner);
            parameters.put("creativeType", configuration.creativeType);
            parameters.put("impressionType", configuration.impressionType);
            parameters.put("isolateVerificationScripts", configuration.isolateVerificationScripts);
            parameters.put("partnerName", context.partner.name);
            parameters.put("partnerVersion", context.partner.version);
            parameters.put("adSessionType", context.getContextType());
            parameters.put("customReferenceData", context.getCustomReferenceData());
        } catch (JSONException ex) {
            Utils.logError("Error with creating the session start parameters", ex);
        }
        OmidBridge.instance.callMethod(getWebView(), "startSession", new Object[]{session.adSessionId, parameters});
    }
}
