/*
 * Holds optional ad-request targeting values in public, mutable string fields with defaults. It
 * also keeps a key-value map for extra parameters and offers one lazily created shared instance.
 */
package com.quanorel.sdk.targeting;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores optional targeting info for ad requests.
 */

public final class VISXAdTargeting {
    public final Map<String, String> targetingParams;

    public String keywords = "";
    public String format = "1";

    public VISXAdTargeting() {
        targetingParams = new HashMap<>();
    }

    /**
     * Creates the shared object on the first call and returns that same object afterward; the
     * public constructor still allows separate instances to exist.
     */
    public static VISXAdTargeting getInstance() {
        if (instance == null) {
            instance = new VISXAdTargeting();
        }
        return instance;
    }

    public static VISXAdTargeting instance;

    public String mute = "0";
    public String contentUrl = "";
    public String category = "";
    public String ifa = "";
    public String dnt = "";
    public String lmt = "";
    public String latitude = "";
    public String longitude = "";

    public void setContext(String type) {

    }

}
