/*
 * Measures what share of an ad view is on screen. Only when that share changes does it push an
 * MRAID exposureChange call into the ad's JavaScript, with the percent and the visible rectangle
 * in density-independent units.
 */
package ad.exposure;

import android.graphics.Rect;

import com.quanorel.sdk.adview.VisxAdView;

public final class ExposureTracker {
    /**
     * Starts as NaN, so the first computed percent always counts as a change, since NaN equals
     * nothing.
     */
    public double lastPercent = Double.NaN;
    public double exposurePercent;

    public void updateExposure(VisxAdView adView) {

        Rect rect;
        if (adView.getGlobalVisibleRect(rect = new Rect())) {
            // Visible area over full area, times 100: a 200x100 view showing 200x50 gives 10000 /
            // 20000 * 100 = 50.
            exposurePercent = (double) (
                rect.height() * rect.width()) /
                (adView.getHeight() * adView.getWidth()
            ) * 100;
            if (exposurePercent >= 100)
                exposurePercent = 100.;
        } else
            exposurePercent = 0.;
        // A zero-sized view makes the division 0/0, which gives NaN; this check drops it, so
        // nothing is sent.
        if (!Double.isNaN(exposurePercent) && exposurePercent != lastPercent) {
            lastPercent = exposurePercent;
            Rect visibleRect = new Rect();
            adView.getLocalVisibleRect(visibleRect);
            final int[] exposureRectangle = new int[]{visibleRect.left, visibleRect.top, visibleRect.width(), visibleRect.height()};
            // Rounds to nearest: at density 2.0, a left edge of 31 px becomes (int) (15.5 + 0.5) =
            // 16.
            float density = adView.getContext().getResources().getDisplayMetrics().density;
            // convert pixels to density-independent values, rounded
            for (int i = 0; i < exposureRectangle.length; ++i)
                exposureRectangle[i] = (int) (exposureRectangle[i] / density + 0.5f);
            adView.injectJs("mraid.exposureChange(" + exposurePercent + ", " +
                "{'x':" + exposureRectangle[0] + ", " +
                "'y':" + exposureRectangle[1] + ", " +
                "'width':" + exposureRectangle[2] + ", " +
                "'height':" + exposureRectangle[3] + "}, null);");
        }
    }

}
