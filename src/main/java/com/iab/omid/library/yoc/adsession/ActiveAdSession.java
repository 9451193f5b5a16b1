/*
 * The ad session. Building it enters it in the registry's allAdSessions and gives it a state
 * publisher for the context's WebView; adSessionId is its unique id, started and finished tell
 * whether it was started and finished, friendlyObstructions and verificationScriptResources (the
 * context's) are both cleared on finish. getAdView returns the registered ad view while it is
 * alive.
 */
package com.iab.omid.library.yoc.adsession;

import android.view.View;

import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.session.AdSessionRegistry;
import com.iab.omid.library.yoc.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ActiveAdSession extends AdSession {
    public final AdSessionConfiguration configuration;
    public final List<View> friendlyObstructions = new ArrayList<>();
    public final List<VerificationScriptResource> verificationScriptResources = new ArrayList<>();
    public AdSessionStatePublisher statePublisher;
    public boolean started;
    public boolean finished;
    public final String adSessionId = UUID.randomUUID().toString();
    public final AdSessionContext context;
    public WeakReference<View> adViewReference;

    public ActiveAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
        this.verificationScriptResources.addAll(context.verificationScriptResources);
        this.statePublisher = new AdSessionStatePublisher(context.getWebView());
        AdSessionRegistry.instance.addAdSession(this);
    }

    @Override
    public void registerAdView(View adView) {
        // A finished session keeps what it had.
        if (!finished) {
            Utils.checkNotNull(adView, "AdView is null");
            adViewReference = new WeakReference<>(adView);
        }
    }

    @Override
    public void removeFriendlyObstruction(View view) {
        if (!finished) {
            friendlyObstructions.remove(view);
        }
    }

    public View getAdView() {
        return adViewReference == null ? null : adViewReference.get();
    }
}
