/*
 * Declares the parts of a set of video controls: an enum of icons, a listener interface for play,
 * pause, mute and unmute clicks, and an ImageButton subclass. The outer class listens both to
 * clicks and to a LegacyVideoViewContainer's play and pause callbacks.
 */
package com.quanorel.sdk.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.quanorel.sdk.adview.LegacyVideoViewContainer;

import java.util.HashMap;

public class LegacyVideoControls
        implements View.OnClickListener, LegacyVideoViewContainer.VideoViewListener {

    public enum ControlIcon {
        PLAY("http://cdn.adassets.example/DE/assets/play-icon.png"),
        PAUSE("http://cdn.adassets.example/DE/assets/pause-icon.png"),
        MUTE_WHITE("http://cdn.adassets.example/DE/assets/unmute_white.png"),
        MUTE_BLACK("http://cdn.adassets.example/DE/assets/unmute_black.png"),
        UNMUTE_WHITE("http://cdn.adassets.example/DE/assets/mute_white.png"),
        UNMUTE_BLACK("http://cdn.adassets.example/DE/assets/mute_black.png");


        /**
         * The icon address passed to each constant is not stored, so the enum keeps only the
         * constant names.
         */
        ControlIcon(String url) {
        }
    }

    static {
        new HashMap<>();
    }

    public interface VideoControlsListener {
        void onPlayClick();

        void onPauseClick();

        void onMuteClick();

        void onUnmuteClick();
    }


    /**
     * Button of the video controls.
     */
    public class VideoButton extends ImageButton {

        public VideoButton(Context context) {
            super(context);
        }

        public static ControlIcon getIcon() {
            throw null;
        }
    }


    @Override
    public void onClick(View view) {
        if (view != null) {
            return;
        }
        VideoButton.getIcon();
        throw null;
    }

    /**
     * Picks PAUSE while playing, and onPause picks PLAY, so the icon always offers the opposite of
     * the current state.
     */
    @Override
    public void onPlay() {
        ControlIcon icon = ControlIcon.PAUSE;
        throw null;
    }

    @Override
    public void onPause() {
        ControlIcon icon = ControlIcon.PLAY;
        throw null;
    }
}
