/*
 * The ad session. Building it enters it in the registry's list a and gives it a state publisher d
 * for the context's WebView; g is its unique id, e and f tell whether it was started and finished,
 * b holds its friendly obstructions and c the context's verification scripts, both cleared on
 * finish. getAdView returns the registered ad view while it is alive.
 */
package com.iab.omid.library.yoc.adsession;

import android.view.View;

import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class a_2 extends AdSession {
    public final AdSessionConfiguration a;
    public final List<View> b = new ArrayList<>();
    public final List<VerificationScriptResource> c = new ArrayList<>();
    public AdSessionStatePublisher d;
    public boolean e;
    public boolean f;
    public final String g = UUID.randomUUID().toString();
    public final AdSessionContext h;
    public WeakReference<View> i;

    public a_2(AdSessionConfiguration configuration, AdSessionContext context) {
        this.a = configuration;
        this.h = context;
        this.c.addAll(context.c);
        this.d = new AdSessionStatePublisher(context.d());
        com.iab.omid.library.yoc.b.a_2.c.a(this);
    }

    @Override
    public void registerAdView(View adView) {
        // A finished session keeps what it had.
        if (!f) {
            Utils.checkNotNull(adView, "AdView is null");
            i = new WeakReference<>(adView);
        }
    }

    @Override
    public void removeFriendlyObstruction(View view) {
        if (!f) {
            b.remove(view);
        }
    }

    public View getAdView() {
        return i == null ? null : i.get();
    }
}
