/*
 * Releases the app's audio focus through the system AudioManager, using the request-object API on
 * Android O and later and the older listener-based call below that.
 */
package com.quanorel.sdk.media;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Class handling the audio focus.
 */
public class AudioFocusHandler {

    public Context context = null;
    /**
     * Only read by releaseFocus on Android O and later; while it is null there, releasing abandons
     * nothing, and clearing it afterwards makes a repeated release a no-op.
     */
    public AudioFocusRequest focusRequest;

    public AudioFocusHandler(Context context) {
        this.context = context;
    }

    /**
     * Method to release the audio focus.
     */
    public void releaseFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                getAudioManager().abandonAudioFocusRequest(focusRequest);
                focusRequest = null;
            }
        } else {
            getAudioManager().abandonAudioFocus(null);
        }
    }

    /**
     * Looks the service up on every call; a null context throws NullPointerException here.
     */
    public final AudioManager getAudioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
