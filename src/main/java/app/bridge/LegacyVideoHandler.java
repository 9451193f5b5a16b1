/*
 * Holds the state that the legacy video path shares with both bridges: the video container, a
 * media player, the container params saved by FullscreenLayoutTask, and a loading indicator. The
 * constructor builds the progress bar from the manager's context and gives it layout params that
 * center it in a RelativeLayout parent, but does not add it to any view. Both bridges pass the
 * position text from the page to setVideoPosition.
 */
package app.bridge;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quanorel.sdk.VisxAdManager;
import com.quanorel.sdk.adview.LegacyVideoViewContainer;
import com.quanorel.sdk.util.LegacyVideoControls;

import java.util.regex.Pattern;

public class LegacyVideoHandler {
    /** legacy video container */
    public LegacyVideoViewContainer videoContainer;

    /** sdk adManager */
    public final VisxAdManager adManager;

    /** media player for video playback */
    public MediaPlayer mediaPlayer;

    /** original layout params saved when video is expanded to fullscreen */
    public RelativeLayout.LayoutParams savedParams;

    /** video loading view */
    public final ProgressBar loadingIndicator;

    /** hidden flag */
    public boolean hidden = false;
    private static Pattern mVideoRegex = Pattern.compile("<video.*?>.*?<source.*?src=\"(.*?)\".*?</video>", Pattern.DOTALL);


    public LegacyVideoHandler(VisxAdManager adManager) {
        // legacy player listeners; they are created but not attached anywhere
        new LegacyVideoControls.VideoControlsListener() {
            @Override
            public void onUnmuteClick() {
                if(LegacyVideoHandler.this.mediaPlayer != null) {
                    LegacyVideoHandler.this.mediaPlayer.setVolume(1.0f, 1.0f);
                }
            }

            @Override
            public void onPlayClick() {
                if(LegacyVideoHandler.this.videoContainer != null) {
                    Log.i("--->", "LegacyVideoViewContainer start()");
                    throw new NullPointerException();
                }
                throw new NullPointerException();
            }

            @Override
            public void onPauseClick() {
                LegacyVideoHandler.this.videoContainer.pause();
                throw new NullPointerException();
            }

            @Override
            public void onMuteClick() {
                if(LegacyVideoHandler.this.mediaPlayer != null) {
                    LegacyVideoHandler.this.mediaPlayer.setVolume(0.0f, 0.0f);
                }
            }
        };
        new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if(!LegacyVideoHandler.this.hidden) {
                    LegacyVideoHandler.this.loadingIndicator.setVisibility(View.VISIBLE);
                }
            }
        };
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("--->", "LegacyVideoViewHandler onClickListener");
                LegacyVideoHandler.this.adManager.adView.injectJs("function() { document.querySelector('video').click(); }();");
                LegacyVideoHandler.this.videoContainer.pause();
                throw new NullPointerException();
            }
        };
        Log.i("--->", "LegacyVideoViewHandler CONSTRUCTOR");
        // adManager has to be assigned before the progress bar is built, because the bar takes its
        // context from it; a null manager makes the next step throw.
        this.adManager = adManager;

        // prepare loading indicator
        loadingIndicator = new ProgressBar(this.adManager.context, null, 16843399);

        // center the indicator in the layout
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT takes effect only once the bar sits in a RelativeLayout; WRAP_CONTENT
        // keeps the bar at its own default size.
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIndicator.setLayoutParams(loadingParams);
    }

    /**
     * A null position is accepted and causes no change.
     */
    public void setVideoPosition(String stringPosition) {
        Log.i("--->", "LegacyVideoViewHandler setVideoPosition");
        Log.i("--->", "setVideoPosition()");
        // the position is only compared, no layout change is applied
        if(stringPosition != null && !stringPosition.equals("top")) {
            stringPosition.equals("middle");
        }
    }
}
