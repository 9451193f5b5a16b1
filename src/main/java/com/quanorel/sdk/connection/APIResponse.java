package com.quanorel.sdk.connection;

import android.util.Log;

import com.iab.omid.library.yoc.util.a_2;

/**
 * Pulls the "adm" and "fallback" fields out of a JSON response string; both stay null when the
 * string is rejected.
 */
public class APIResponse {

    public String json;

    public String adm;
    public String fallback;

    public APIResponse(String json) {
        this.json = json;
        if (a_2.a(json)) {
            parseAdm();
            parseShowAd();
            parseFallback();
        } else {
            Log.i("--->", "APIResponse NOT VALID JSON String: " + json);
        }
    }

    public final void parseAdm() {
        adm = a_2.c(json, "adm");
    }

    public final void parseShowAd() {
        // The return value is discarded, so nothing is stored for show_ad.
        a_2.b(json, "show_ad");
    }

    public final void parseFallback() {
        fallback = a_2.c(json, "fallback");
    }


}
