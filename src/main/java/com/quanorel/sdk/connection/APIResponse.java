/*
 * Reads the ad markup under "adm" and the "fallback" value from a JSON response string; when the
 * string is not valid JSON, both fields stay null.
 */
package com.quanorel.sdk.connection;

import android.util.Log;

import com.iab.omid.library.yoc.util.Utils;

public class APIResponse {

    /**
     * The raw text is kept as received, even when it is not valid JSON.
     */
    public String json;

    public String adm;
    public String fallback;

    public APIResponse(String json) {
        this.json = json;
        if (Utils.isValidJson(json)) {
            parseAdm();
            parseShowAd();
            parseFallback();
        } else {
            Log.i("--->", "APIResponse NOT VALID JSON String: " + json);
        }
    }

    public final void parseAdm() {
        adm = Utils.getJsonString(json, "adm");
    }

    public final void parseShowAd() {
        Utils.getJsonBoolean(json, "show_ad");
    }

    public final void parseFallback() {
        fallback = Utils.getJsonString(json, "fallback");
    }


}
