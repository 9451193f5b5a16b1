/*
 * Stand-in for a mediation network's adapter (another ad network's SDK is not rebuilt here): the
 * class that the stand-in ad server's backfilling answer names. loadAd shows a plain view with the
 * network's ad unit and first size in the SDK's container and reports it loaded; show() shows it
 * as the interstitial; destroy() takes it away.
 */
package com.quanorel.stub;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanorel.sdk.adapter.VisxMediationAdapter;
import com.quanorel.sdk.mediation.VISXMediationEventListener;

import java.util.List;

public class ExampleMediationAdapter implements VisxMediationAdapter {
    public String placementId;
    public List<int[]> sizes;
    public FrameLayout adView;
    public boolean shown;

    @Override
    public void loadAd(String placementId, Context context, VISXMediationEventListener listener, List<int[]> sizes) {
        this.placementId = placementId;
        this.sizes = sizes;
        if (sizes == null || sizes.isEmpty()) {
            listener.onAdLoadingFailed("no size for " + placementId);
            return;
        }
        adView = new FrameLayout(context);
        TextView label = new TextView(context);
        label.setText("Mediated ad " + placementId + " " + sizes.get(0)[0] + "x" + sizes.get(0)[1]);
        label.setTextColor(Color.BLACK);
        adView.setBackgroundColor(Color.LTGRAY);
        adView.addView(label);
        listener.showAd(adView);
        listener.onAdLoaded();
    }

    @Override
    public void show() {
        shown = true;
    }

    @Override
    public void destroy() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
