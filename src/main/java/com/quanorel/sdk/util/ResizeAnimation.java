/*
 * Animates a view's layout width and height from their current values to the given targets by
 * rewriting its layout params on each frame.
 */
package com.quanorel.sdk.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    public final int targetHeight;
    public final int targetWidth;
    public final View view;
    public final int startHeight;
    public final int startWidth;
    public final int deltaHeight;
    public final int deltaWidth;

    /**
     * Start sizes are read from the layout params, so these must already exist. A MATCH_PARENT
     * (-1) or WRAP_CONTENT (-2) start is interpolated as that raw number.
     */
    public ResizeAnimation(View view, int width, int height) {
        this.view = view;
        this.startHeight = view.getLayoutParams().height;
        this.startWidth = view.getLayoutParams().width;
        this.targetHeight = height;
        this.targetWidth = width;
        this.deltaHeight = targetHeight - startHeight;
        this.deltaWidth = targetWidth - startWidth;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Going from height 100 to 300, an interpolatedTime of 0.5 gives 100 + 100 = 200; the int
        // cast truncates any fraction.
        view.getLayoutParams().height = startHeight + (int) (deltaHeight * interpolatedTime);
        view.getLayoutParams().width = startWidth + (int) (deltaWidth * interpolatedTime);
        // Needed so that the changed params take effect on this frame.
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
