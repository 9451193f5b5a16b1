/*
 * A RelativeLayout exposing the method names of a video view with no player behind them. Each
 * method logs its own name first; the throwing ones then raise NullPointerException, so callers
 * must not treat them as no-ops.
 */
package com.quanorel.sdk.adview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

/**
 * Holds no video of its own: stopping and closing only log, and every other video call below
 * throws.
 */
public class LegacyVideoViewContainer extends RelativeLayout {

    public LegacyVideoViewContainer(Context context) {
        super(context);
    }

    // Pausing and the video setters below are not supported and always fail
    public void pause() {
        Log.i("--->", "LegacyVideoViewContainer pause()");
        throw new NullPointerException();
    }

    /**
     * Returns normally after logging, so this and closeResizedVideo can be called whether or not a
     * video was ever set.
     */
    public void stopPlayback() {
        Log.i("--->", "LegacyVideoViewContainer stopPlayback()");
    }

    public void closeResizedVideo() {
        Log.i("--->", "LegacyVideoViewContainer closeResizedVideo()");
    }

    public void setVideoURI(Uri uri) {
        Log.i("--->", "LegacyVideoViewContainer setVideoURI(): " + uri);
        throw new NullPointerException();
    }

    public void setMediaController(MediaController mediaController) {
        Log.i("--->", "LegacyVideoViewContainer setMediaController()");
        throw new NullPointerException();
    }

    /**
     * Callback pair for playback: onPlay when the video starts playing and onPause when it pauses.
     */
    public interface VideoViewListener {
        void onPlay(); //listener to the video isPlaying

        void onPause(); //listener to the video isPause
    }

    /**
     * Overrides View's setter, so no click listener can be attached to this container through it:
     * the call throws instead of registering.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        Log.i("--->", "LegacyVideoViewContainer setOnClickListener()");
        throw new NullPointerException();
    }

    public VideoViewListener videoViewListener;

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        Log.i("--->", "LegacyVideoViewContainer setOnPreparedListener()");
        throw new NullPointerException();
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        Log.i("--->", "LegacyVideoViewContainer setOnErrorListener()");
        throw new NullPointerException();
    }

    /**
     * The listener is stored in videoViewListener before the throw, so the field keeps it even
     * though the call fails.
     */
    public void setVideoViewListener(VideoViewListener listener) {
        Log.i("--->", "LegacyVideoViewContainer setVideoViewListener()");
        this.videoViewListener = listener;
        throw new NullPointerException();
    }
}
