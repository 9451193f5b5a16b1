/*
 * Captures what a session needs: partner, web view, custom reference data, content URL, service
 * version, context type and verification scripts. The scripts are held both as an ordered list and
 * as a map keyed by generated ids. The accessors each return one field, and b() gives a read-only
 * view of the map.
 */
package com.iab.omid.library.yoc.adsession;

import android.support.annotation.Nullable;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AdSessionContext {
    public final Partner a;
    public final WebView b;
    public final List<VerificationScriptResource> c = new ArrayList<>();
    public final Map<String, VerificationScriptResource> d = new HashMap<>();
    public final String e;
    public final String f;
    /**
     * May be null when no content URL is given.
     */
    @Nullable
    public final String g;
    public final AdSessionContextType h;

    public AdSessionContext(
        Partner partner,
        WebView webView,
        String customReferenceData,
        List<VerificationScriptResource> verificationScripts,
        @Nullable String contentUrl,
        String omidJsServiceVersion,
        AdSessionContextType contextType
    ) {
        this.a = partner;
        this.b = webView;
        this.e = customReferenceData;
        this.h = contextType;
        // A null script list leaves both c and d empty instead of failing.
        if (verificationScripts != null) {
            this.c.addAll(verificationScripts);

            // each resource is stored under a random id
            for (VerificationScriptResource verificationScriptResource: verificationScripts) {
                // The same resource passed twice gets two entries, and the keys differ on every
                // construction.
                String script = UUID.randomUUID().toString();
                d.put(script, verificationScriptResource);
            }
        }

        this.g = contentUrl;
        this.f = omidJsServiceVersion;
    }

    public Map<String, VerificationScriptResource> b() {
        // Callers cannot change the map through this view, but it is not a copy, so it reflects
        // later changes to d.
        return Collections.unmodifiableMap(d);
    }

    public WebView d() {
        return b;
    }

    public String c() {
        return e;
    }

    public AdSessionContextType a() {
        return h;
    }
}
