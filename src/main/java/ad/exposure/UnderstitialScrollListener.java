/*
 * Forwards every RecyclerView scroll event to the understitial handler, passing the handler's own
 * type, so its position is recomputed before the default scroll handling runs.
 */
package ad.exposure;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanorel.sdk.adview.UnderstitialHandler;

public class UnderstitialScrollListener extends RecyclerView.OnScrollListener {
    public final UnderstitialHandler handler;

    public UnderstitialScrollListener(UnderstitialHandler handler) {
        this.handler = handler;
    }


    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
       handler.updatePosition(handler.type);

        super.onScrolled(recyclerView, dx, dy);
    }
}
