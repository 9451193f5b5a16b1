/*
 * Describes an ad slot as an android.util.Size paired with a PlacementType, with static presets
 * for common slot dimensions; width and height are read through the wrapped Size.
 */
package com.quanorel.sdk.util;

import android.util.Size;

public class AdSize {


    /**
     * Public and not final, so reassigning it on a preset changes that preset for every holder of
     * the shared object.
     */
    public Size size;


    /**
     * Each preset is one shared object. Several presets repeat a size, such as HALFPAGE_300x600
     * and UNDERSTITIAL_300x600, yet they stay unequal under equals, because identity comparison is
     * inherited from Object.
     */
    public static final AdSize SMARTPHONE_300x50 = new AdSize(new Size(300, 50), PlacementType.INLINE);

    public static final AdSize SMARTPHONE_300x75 = new AdSize(new Size(300, 75), PlacementType.INLINE);

    public static final AdSize SMARTPHONE_300x150 = new AdSize(new Size(300, 150), PlacementType.INLINE);

    public static final AdSize SMARTPHONE_320x50 = new AdSize(new Size(320, 50), PlacementType.INLINE);


    public static final AdSize BILLBOARD_970x250 = new AdSize(new Size(970, 250), PlacementType.INLINE);

    public static final AdSize LEADERBOARD_728x90 = new AdSize(new Size(728, 90), PlacementType.INLINE);

    public static final AdSize PUSHDOWN_970x90 = new AdSize(new Size(970, 90), PlacementType.INLINE);


    public static final AdSize HALFPAGE_300x600 = new AdSize(new Size(300, 600), PlacementType.INLINE);


    public static final AdSize PORTRAIT_300x1050 = new AdSize(new Size(300, 1050), PlacementType.INLINE);

    public static final AdSize SKYSCRAPER_160x60 = new AdSize(new Size(160, 60), PlacementType.INLINE);


    public static final AdSize UNDERSTITIAL_320x480 = new AdSize(new Size(320, 480), PlacementType.INLINE);

    public static final AdSize UNDERSTITIAL_300x600 = new AdSize(new Size(300, 600), PlacementType.INLINE);

    public static final AdSize MEDIUM_RECTANGLE_300x150 = new AdSize(new Size(300, 150), PlacementType.INLINE);

    public static final AdSize MEDIUM_RECTANGLE_300x250 = new AdSize(new Size(300, 250), PlacementType.INLINE);

    public static final AdSize UNDERSTITIAL_300x250 = new AdSize(new Size(300, 250), PlacementType.INLINE);


    /**
     * Only the INTERSTITIAL_ presets use PlacementType.INTERSTITIAL; every other preset is INLINE.
     */
    public static final AdSize INTERSTITIAL_1x1 = new AdSize(new Size(1, 1), PlacementType.INTERSTITIAL);

    public static final AdSize INTERSTITIAL_320x480 = new AdSize(new Size(320, 480), PlacementType.INTERSTITIAL);

    public static final AdSize INTERSTITIAL_300x600 = new AdSize(new Size(300, 600), PlacementType.INTERSTITIAL);

    public PlacementType placementType;


    public AdSize(Size size, PlacementType adType) {
        this.size = size;
        this.placementType = adType;

    }

    /**
     * Defaults placementType to INLINE, so new AdSize(size) matches new AdSize(size,
     * PlacementType.INLINE).
     */
    public AdSize(Size size) {
        this.size = size;
        this.placementType = PlacementType.INLINE;

    }



    /**
     * Delegates to the wrapped Size, so a null size throws NullPointerException here and in
     * getHeight.
     */
    public int getWidth() {
        return this.size.getWidth();
    }

    public int getHeight() {
        return this.size.getHeight();
    }

    public PlacementType getPlacementType() {
        return placementType;
    }


}
