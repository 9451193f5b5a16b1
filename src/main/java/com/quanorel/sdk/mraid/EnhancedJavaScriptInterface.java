package com.quanorel.sdk.mraid;

/**
 * This is the list of methods that may be exposed to the ad creative (HTML or ad).
 */
public interface EnhancedJavaScriptInterface {


    void setLandingPageURLs(String landingPageURLs);

    void startVideoPlayback();

    void startVideoWithoutPlayback();

    void expandToFullscreen();

    void setVideoPosition(String position);

    void setVideoSize(String width, String height);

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
     * Takes the video volume as a string, like setDeviceVolume.
     */
    void setVideoVolume(String percentage);

    void alignVideo(String percentage);

    void removeHTMLPlayer();

    void disableNativeControls(String state);

    void setVolumeButtonColor(String color);

    /**
     * Returns the device API level to the creative as an int.
     */
    int getAndroidAPILevel();

    String getSdkVersion();

    boolean isAppInstalled(String packageOrAppName);

    void setFocusedElementType(String focusedElementType);

    void reloadWebview();

}
