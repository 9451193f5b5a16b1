/*
 * Bundles a label, an ad unit id and an AdSize in final fields; the getters return the same
 * references that the public fields expose.
 */
package com.quanorel.sdk.util;

public class AdItem {
    public final String label;
    public final String visxAdUnitId;
    public final AdSize adSize;

    public AdItem(String label, String visxAdUnitId, AdSize adSize) {
        this.label = label;
        this.visxAdUnitId = visxAdUnitId;
        this.adSize = adSize;
    }



    public AdSize getAdSize() {
        return adSize;
    }

    public String getVisxAdUnitId() {
        return visxAdUnitId;
    }


}
