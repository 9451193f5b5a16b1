/*
 * Abstract session contract for registering the ad view and removing friendly obstructions.
 */
package com.iab.omid.library.yoc.adsession;

import android.view.View;

public abstract class AdSession {
    public abstract void registerAdView(View adView);
    public abstract void removeFriendlyObstruction(View view);
}
