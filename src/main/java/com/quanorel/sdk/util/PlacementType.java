package com.quanorel.sdk.util;

/**
 * How an ad is shown; AdSize uses INLINE unless told otherwise.
 */
public enum PlacementType {
    INLINE,// Inline mobile app
    INTERSTITIAL// Interstitial mobile app
}
