/*
 * Turns the ad view container's callbacks into calls on the ad manager. A size report stores the
 * new Size and resizes the web view at once, but processAd runs only once omsdkScript has been
 * set. Close hides the soft keyboard for the ad view's window, destroy stops the manager, and
 * rotation recomputes the layout size.
 */
package app.bridge;

import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanorel.sdk.VisxAdManager;
import com.quanorel.sdk.adview.VisxAdViewContainer;

public class ViewContainerCallback implements VisxAdViewContainer.Callback {
    public final VisxAdManager adManager;

    /**
     * Construct new instance of custom view container callback.
     * @param adManager   current ad manager instance
     */
    public ViewContainerCallback(VisxAdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onSizeInitialized(int width, int height) {
        this.adManager.adSize = new Size(width, height);

        this.adManager.updateWebViewSize();
        // With no script yet, the size is still stored and applied; only processAd is skipped.
        if(this.adManager.omsdkScript == null) {
            return;
        }

        this.adManager.processAd();
    }

    @Override
    public void onClosed() {
        Context context = this.adManager.context;
        View view = this.adManager.adView;

        // getSystemService can return null, so the keyboard is hidden only when the service
        // exists; adView must be non-null to supply the window token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Log.e("VISX_SDK","hidding keyboard");
        } else {
            Log.d("VISX_SDK","InputMethodManager is null");
        }

    }

    @Override
    public void onDestroy() {
        if (this.adManager != null) {
            this.adManager.stop();
        }
    }

    @Override
    public void onRotate() {
        adManager.updateLayoutSize();
    }
}
