/*
 * Captures what a session needs: partner, web view, custom reference data, content URL, service
 * version, context type and verification scripts. The scripts are held both as an ordered list and
 * as a map keyed by generated ids. The accessors each return one field, and
 * getVerificationScriptResourceMap() gives a read-only view of the map.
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
    public final Partner partner;
    public final WebView webView;
    public final List<VerificationScriptResource> verificationScriptResources = new ArrayList<>();
    public final Map<String, VerificationScriptResource> verificationScriptResourceMap = new HashMap<>();
    public final String customReferenceData;
    public final String omidJsServiceVersion;
    /**
     * May be null when no content URL is given.
     */
    @Nullable
    public final String contentUrl;
    public final AdSessionContextType contextType;

    public AdSessionContext(
        Partner partner,
        WebView webView,
        String customReferenceData,
        List<VerificationScriptResource> verificationScripts,
        @Nullable String contentUrl,
        String omidJsServiceVersion,
        AdSessionContextType contextType
    ) {
        this.partner = partner;
        this.webView = webView;
        this.customReferenceData = customReferenceData;
        this.contextType = contextType;
        // A null script list leaves both the list and the map empty instead of failing.
        if (verificationScripts != null) {
            this.verificationScriptResources.addAll(verificationScripts);

            // each resource is stored under a random id
            for (VerificationScriptResource verificationScriptResource: verificationScripts) {
                // The same resource passed twice gets two entries, and the keys differ on every
                // construction.
                String script = UUID.randomUUID().toString();
                verificationScriptResourceMap.put(script, verificationScriptResource);
            }
        }

        this.contentUrl = contentUrl;
        this.omidJsServiceVersion = omidJsServiceVersion;
    }

    public Map<String, VerificationScriptResource> getVerificationScriptResourceMap() {
        // Callers cannot change the map through this view, but it is not a copy, so it reflects
        // later changes to the map.
        return Collections.unmodifiableMap(verificationScriptResourceMap);
    }

    public WebView getWebView() {
        return webView;
    }

    public String getCustomReferenceData() {
        return customReferenceData;
    }

    public AdSessionContextType getContextType() {
        return contextType;
    }
}
