/*
 * Drives the landing modal's progress bar from page load progress: it is shown when a load starts
 * at 0, updated on every step, and hidden once progress reaches 90.
 */
package ad.landing;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quanorel.sdk.view.VisxLandingPageModal;

public class LandingChromeClient extends WebChromeClient {
    public final VisxLandingPageModal modal;

    public LandingChromeClient(VisxLandingPageModal modal) {
        this.modal = modal;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        super.onProgressChanged(view, newProgress);
        if (newProgress == 0) {
            ((ProgressBar) modal.progressBar).setVisibility(View.VISIBLE);
        }

        ((ProgressBar) modal.progressBar).setProgress(newProgress);

        // A load jumping from 85 to 95 sets the bar to 95 and then hides it at once.
        if (newProgress >= 90) {
            ((ProgressBar) modal.progressBar).setVisibility(View.GONE);
        }
    }
}
