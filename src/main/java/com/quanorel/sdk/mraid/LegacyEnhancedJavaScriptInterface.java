package com.quanorel.sdk.mraid;

/**
 * Legacy bridge interface, without the alignVideo, setVideoVolume and removeHTMLPlayer methods.
 */
@Deprecated
public interface LegacyEnhancedJavaScriptInterface {

    void setLandingPageURLs(String openUrls);

    void startVideoPlayback();

    void startVideoWithoutPlayback();

    void expandToFullscreen();

    void setVideoPosition(String positionPercent);

    void setVideoSize(String widthPercent, String heightPercent);

    void expandVideo();

    void resetVideo();

    void expandExpandableVideo();

    void resetExpandableVideo();

    /**
     * Sets the device volume.
     * @param percentage: The device volume in a percentage (0.0 - 1.0).
     */
    @Deprecated
    void setDeviceVolume(String percentage);

    /**
     * Same as disableNativeControls on the enhanced interface, with the state passed as a string.
     */
    void disableNativeControls(String controlValue);

    void setVolumeButtonColor(String color);

    int getAndroidAPILevel();

    String getSdkVersion();

    boolean isAppInstalled(String packageOrAppName);

    void setFocusedElementType(String focusedElementType);

    void reloadWebview();
}
