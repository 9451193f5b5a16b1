package com.quanorel.sdk.mraid;

/**
 * The native features that an MRAID creative can ask about; key is the feature name that
 * internal.setFeatureSupport sends and mraid.supports receives.
 */
public enum NativeFeature {
    SMS("sms"),
    TEL("tel"),
    CALENDAR("calendar"),
    STORE_PICTURE("storePicture"),
    INLINE_VIDEO("inlineVideo");

    public final String key;

    NativeFeature(String key) {
        this.key = key;
    }
}
