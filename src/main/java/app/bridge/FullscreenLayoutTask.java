/*
 * Resizes the legacy video handler's container to the full display size; the bridges' expandVideo
 * posts it to the UI thread with runOnUiThread. Before it replaces the params it stores a
 * RelativeLayout copy of the current ones in handler.savedParams. It returns without any change
 * when the container is null or is not laid out with RelativeLayout params.
 */
package app.bridge;

import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class FullscreenLayoutTask implements Runnable {
    public final LegacyVideoHandler handler;

    /**
     * Construct new instance of layout task with given video handler
     * @param handler  video handler whose video container will be put to fullscreen
     */
    public FullscreenLayoutTask(LegacyVideoHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if(this.handler.videoContainer == null) {
            return;
        }

        // The copy constructor in the next step builds RelativeLayout params, so any other params
        // type stops here and savedParams stays as it was.
        if (!(this.handler.videoContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        DisplayMetrics displayMetrics = this.handler.adManager.context.getResources().getDisplayMetrics();
        this.handler.savedParams = new RelativeLayout.LayoutParams(this.handler.videoContainer.getLayoutParams());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int)displayMetrics.widthPixels,
                (int)displayMetrics.heightPixels);

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        this.handler.videoContainer.setLayoutParams(params);
    }
}
