/*
 * A RelativeLayout hosting the ad view that turns size and orientation changes into Callback
 * calls. The first time both dimensions go from zero to non-zero, it reports the size once. If no
 * callback is set yet, it holds the size in pendingSize until setCallback delivers it. A later
 * shrink to 0x0 reports closing. It also keeps the UnderstitialHandler that repositions its first
 * child on scroll, and a ModalViewCallback for other code to read.
 */
package com.quanorel.sdk.adview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that hosts the ad view.
 */
public class VisxAdViewContainer extends RelativeLayout {
    public boolean sizeInitialized = false;
    public Point pendingSize;

    public ModalViewCallback modalViewCallback;
    public UnderstitialHandler UnderstitialHandler;

    public Callback callback;

    public VisxAdViewContainer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // Each constructor calls ensureBackground after super, so a background set from XML
        // attributes is kept and only a missing one becomes transparent.
        super(context, attributeSet, defStyleAttr);

        ensureBackground();
    }

    public VisxAdViewContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        ensureBackground();
    }

    public VisxAdViewContainer(Context context) {

        super(context);

        ensureBackground();
    }

    public void setCallback(Callback callback) {

        this.callback = callback;

        // Delivers a size captured before any callback existed exactly once, then clears it so a
        // second setCallback does not repeat it.
        if (pendingSize != null) {

            callback.onSizeInitialized(pendingSize.x, pendingSize.y);

            pendingSize = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        // Fires onRotate on every configuration change whose orientation is landscape or portrait,
        // without comparing it to the previous orientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (callback != null) {
                callback.onRotate();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i("--->", "VisxAdViewContainer onSizeChanged(): w: " + w + " h: " + h + " old h: " + oldh + " old w: " + oldw);
        super.onSizeChanged(w, h, oldw, oldh);

        // Only a shrink from a non-zero size to exactly 0x0 counts as closed: 320x50 to 0x0
        // qualifies, 320x50 to 0x50 does not.
        if (w == 0 && h == 0 && oldw != 0 && oldh != 0 && callback != null) {
            callback.onClosed();
        }

        // fire event when bannerView width & height become non-zero value(s) for the first time
        if (oldw == 0 && oldh == 0 && w != 0 && h != 0 && !sizeInitialized) {

            sizeInitialized = true;

            // callback may not be set yet: keep the size until it is
            if (callback == null) {
                pendingSize = new Point(w, h);
                return;
            }

            // Exceptions and Errors thrown by the callback are logged and swallowed, so the size
            // change itself still completes.
            try {
                callback.onSizeInitialized(w, h);
            } catch (RuntimeException e) {
                Log.e("--->", "VIS.X SDK failed : RuntimeException.", e);
            } catch (Exception e) {
                Log.e("--->", "VIS.X SDK failed : Caught Exception.", e);
            } catch (Error e) {
                Log.e("--->", "VIS.X SDK failed : Uncaught Error.", e);
            }
        }
    }

    public void addCustomView(View view) {
        if (view != null) {
            // An ad view replaces every existing child, so only one ad view stays; any other view
            // is appended after the current children. A null view is ignored.
            if (view instanceof VisxAdView) {
                removeAllViews();
                addView(view);
            } else {
                addView(view);
            }
        }
    }

    public void setModalViewCallback(ModalViewCallback modalViewCallback) {
        this.modalViewCallback = modalViewCallback;
    }

    public ModalViewCallback getModalViewCallback() {
        return modalViewCallback;
    }

    public UnderstitialHandler getUnderstitialHandler() {
        return UnderstitialHandler;
    }

    public void setUnderstitialHandler(UnderstitialHandler UnderstitialHandler) {
        this.UnderstitialHandler = UnderstitialHandler;
    }

    /**
     * Requires a callback to have been set; with none, this throws NullPointerException.
     */
    public void onDestroy() {
        callback.onDestroy();
    }

    // Sets a transparent background when none is set
    public final void ensureBackground() {
        if (this.getBackground() == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public interface Callback {
        void onSizeInitialized(int w, int h);
        void onClosed();
        void onRotate();
        void onDestroy();
    }

    public interface ModalViewCallback {
        void onClosed();
    }
}
