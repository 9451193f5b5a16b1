/*
 * A RelativeLayout that wraps an initially invisible ImageButton showing the platform close icon
 * and places itself against an anchor view. Callers set the public fields (button corner, ad
 * position, anchor id, density, margin flag) and then call applyLayout, which replaces the layout
 * params with corner rules. resize later rescales those same params in place. setOnClickListener
 * routes taps on either the container or the inner button to one listener.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quanorel.sdk.mraid.EnhancedMraidProperties.AdPosition;
import com.quanorel.sdk.mraid.EnhancedMraidProperties.CloseButtonPosition;

public class CloseButton extends RelativeLayout {

    public ImageButton closeButton;

    public CloseButtonPosition closeButtonPosition;

    /**
     * The alignment rules are read by this view's parent, so they only take effect when that
     * parent is a RelativeLayout holding a view with this id.
     */
    public int anchorId;

    /**
     * Pixels per dp, used only for the 15-unit margin in applyLayout; resize takes its own density
     * argument instead.
     */
    public float density;

    public boolean applyMargin;

    public AdPosition adPosition;

    // Aligns the button to the configured corner of the anchor view
    public void applyLayout() {
        // If either position is unset, the method returns and the current layout params stay in
        // place.
        if (this.closeButtonPosition != null && this.adPosition != null) {
            // New params are built on each call, so rules from an earlier call don't stack. The
            // 30x30 size is raw pixels, not scaled by density.
            LayoutParams layoutParams = new LayoutParams(30, 30);
            if (this.closeButtonPosition == CloseButtonPosition.TOP_RIGHT) {
                layoutParams.addRule(ALIGN_RIGHT, this.anchorId);
                layoutParams.addRule(ALIGN_TOP, this.anchorId);
            } else if (this.closeButtonPosition == CloseButtonPosition.TOP_LEFT) {
                layoutParams.addRule(ALIGN_TOP, this.anchorId);
                layoutParams.addRule(ALIGN_LEFT, this.anchorId);
            } else if (this.closeButtonPosition == CloseButtonPosition.BOTTOM_LEFT) {
                layoutParams.addRule(ALIGN_BOTTOM, this.anchorId);
                layoutParams.addRule(ALIGN_LEFT, this.anchorId);
            } else {
                // BOTTOM_RIGHT, and any other position, falls through to bottom-right alignment.
                layoutParams.addRule(ALIGN_BOTTOM, this.anchorId);
                layoutParams.addRule(ALIGN_RIGHT, this.anchorId);
            }
            if (this.applyMargin) {
                // A margin applies only when the button sits on the edge facing away from the ad.
                // For example, with density 2 a top-left button over a bottom-placed ad gets a 30
                // px top margin.
                if (this.closeButtonPosition == CloseButtonPosition.TOP_RIGHT || this.closeButtonPosition == CloseButtonPosition.TOP_LEFT) {
                    if (this.adPosition == AdPosition.BOTTOM) {
                        layoutParams.topMargin = (int) (this.density * 15.0f);
                    }
                } else if (this.closeButtonPosition == CloseButtonPosition.BOTTOM_LEFT || this.closeButtonPosition == CloseButtonPosition.BOTTOM_RIGHT) {
                    if (this.adPosition == AdPosition.TOP) {
                        layoutParams.bottomMargin = (int) (this.density * 15.0f);
                    }
                }
            }
            setLayoutParams(layoutParams);
        }
    }

    public CloseButton(Context context) {
        super(context);
        this.closeButton = new ImageButton(context);
        this.closeButton.setBackgroundColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        // Hidden until shown elsewhere; an invisible button still takes up layout space.
        this.closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        this.closeButton.setVisibility(INVISIBLE);
        addView(this.closeButton);
        setLayoutParams(new LayoutParams(30, 30));
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // The listener is registered on both views because the ImageButton handles its own clicks,
        // so a tap on the icon would not reach the container's listener.
        this.closeButton.setOnClickListener(listener);
    }

    // Sizes the button to 30 units scaled by density, capped at the available size minus 15 scaled units
    public void resize(int availableSize, float density) {
        // Example: density=2, availableSize=50 gives scaledSize=60 and maxSize=(int)(50-30)=20, so
        // the size becomes 20. A small availableSize can make maxSize zero or negative.
        float scaledSize = 30.0f * density;
        int size = (int) scaledSize;
        int maxSize = (int) (availableSize - density * 15.0f);
        if (scaledSize > maxSize) {
            size = maxSize;
        }
        // This mutates the params set by the constructor or applyLayout in place without calling
        // requestLayout, so the new size shows on the next layout pass.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        getLayoutParams().height = size;
        layoutParams.width = size;
    }
}
