/*
 * Defines a horizontal progress bar that starts visible at 0 of 100 and lays itself out full width
 * at the bottom of a RelativeLayout parent. setProgressBarProgress takes a fraction and scales it
 * to the bar's maximum.
 */
package com.quanorel.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressBarView extends ProgressBar {
    public ProgressBarView(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setVisibility(VISIBLE);
        this.setProgress(0);
        this.setMax(100);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.setLayoutParams(layoutParams);
    }

    public void setProgressBarProgress(double progress) {
        // The fraction is multiplied by the maximum and rounded, so 0.456 with a max of 100 gives
        // 45.6, which becomes 46. Values outside 0 to 1 are handed to setProgress as they are.
        this.setProgress((int) Math.round(progress * getMax()));
    }

}
