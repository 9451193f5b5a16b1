/*
 * Holds a backfilling reply in final fields set once by the constructor: a custom options string,
 * a list of mediation entries, and a flag for whether to show the ad.
 */
package com.quanorel.sdk.adapter.model;

import java.util.List;

public class BackfillingResponse {
    public final String customOptions;
    public final List<Mediation> mediation;
    public final boolean showAd;

    public BackfillingResponse(String customOptions, List<Mediation> mediation, boolean showAd) {
        this.customOptions = customOptions;
        this.mediation = mediation;
        this.showAd = showAd;
    }
}
