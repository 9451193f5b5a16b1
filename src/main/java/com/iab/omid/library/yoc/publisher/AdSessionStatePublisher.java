/*
 * Talks to the OM SDK JS service in the session's WebView, held weakly in a: a(session,
 * configuration) sends the session start and records in c when it happened, on the walker's clock
 * (System.nanoTime), so that walks begun before the start leave the session alone; b_3 is the
 * visibility state that the walking tasks last published; b() drops the WebView when the session
 * finishes.
 */
package com.iab.omid.library.yoc.publisher;

import android.webkit.WebView;

import com.iab.omid.library.yoc.adsession.AdSessionConfiguration;
import com.iab.omid.library.yoc.adsession.AdSessionContext;
import com.iab.omid.library.yoc.b.e;
import com.iab.omid.library.yoc.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSessionStatePublisher {

    public enum a_2 {
        AD_STATE_VISIBLE,
        AD_STATE_NOTVISIBLE
    }

    public WeakReference<WebView> a;
    public a_2 b_3;
    public long c;

    public AdSessionStatePublisher(WebView webView) {
        this.a = new WeakReference<>(webView);
    }

    public WebView c() {
        return a.get();
    }

    public void b() {
        a.clear();
    }

    public void a(com.iab.omid.library.yoc.adsession.a_2 session, AdSessionConfiguration configuration) {
        c = System.nanoTime();
        AdSessionContext context = session.h;
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("impressionOwner", configuration.a);
            parameters.put("mediaEventsOwner", configuration.b);
            parameters.put("creativeType", configuration.d);
            parameters.put("impressionType", configuration.e);
            parameters.put("isolateVerificationScripts", configuration.c);
            parameters.put("partnerName", context.a.a);
            parameters.put("partnerVersion", context.a.b);
            parameters.put("adSessionType", context.a());
            parameters.put("customReferenceData", context.c());
        } catch (JSONException ex) {
            Utils.logError("Error with creating the session start parameters", ex);
        }
        e.a.a(c(), "startSession", new Object[]{session.g, parameters});
    }
}
