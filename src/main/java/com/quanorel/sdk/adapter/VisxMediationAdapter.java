/*
 * Declares a mediation adapter's three calls: load an ad for a placement and a size list with an
 * event listener, show it, and destroy it.
 */
package com.quanorel.sdk.adapter;

import android.content.Context;

import com.quanorel.sdk.mediation.VISXMediationEventListener;

import java.util.List;

public interface VisxMediationAdapter {

    void loadAd(String placementId, Context context, VISXMediationEventListener visxMediationEventListener, List<int[]> sizes);

    void show();
    
    void destroy();
}
