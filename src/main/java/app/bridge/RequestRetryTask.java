/*
 * Makes one ad request attempt; when it cannot, it replaces the manager's layoutRunnable with a
 * new instance of itself posted to mainHandler, so each failed try is a separate task. The
 * manager's layoutStep counts the tries left and is shared by both failure paths, the no-network
 * check and an exception from sendAdRequest. Once layoutStep drops to zero or below,
 * actionTracker.onAdLoadingFailed is called instead of posting again.
 */
package app.bridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.quanorel.sdk.VisxAdManager;

import java.util.Locale;

/**
 * Retries ad requests once per second while the network is down or sendAdRequest throws, giving up
 * when layoutStep reaches zero.
 */
public class RequestRetryTask implements Runnable {
    /** ad manager */
    public final VisxAdManager adManager;

    /**
     * Construct request retry task with specified ad manager.
     * @param adManager  ad manager
     */
    public RequestRetryTask(VisxAdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void run() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) adManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only Wi-Fi and mobile count; no active network, or any other network type, goes down the
        // retry path.
        boolean isSafeConnection = networkInfo != null && (networkInfo.getType() ==
                ConnectivityManager.TYPE_WIFI || networkInfo.getType() ==
                ConnectivityManager.TYPE_MOBILE);

        // do not proceed with new request if there's no internet connection
        if(!isSafeConnection) {
            Log.v("YMNSDK", String.format(Locale.ENGLISH,
                    "No internet connection in ServerRequestTask.run(), next try in %d seconds.",
                    1));
            // Dropping any queued layoutRunnable first keeps this run from leaving two retries
            // pending.
            adManager.mainHandler.removeCallbacks(adManager.layoutRunnable);
            // With layoutStep at 3, the first failure leaves 2 and retries, the second leaves 1
            // and retries, and the third reaches 0 and reports failure, so 3 attempts are made in
            // all.
            adManager.layoutStep--;
            if(adManager.layoutStep <= 0) {
                Log.e("YMNSDK", "Maximum number of request tries exceeded, aborting.");
                adManager.actionTracker.onAdLoadingFailed(adManager, "No network connection found.", true);
                return;
            }
            adManager.layoutRunnable = new RequestRetryTask(adManager);
            adManager.mainHandler.postDelayed(adManager.layoutRunnable, 1000L);
            return;
        }

        // proceed with new ad request
        try {
            // On success nothing is rescheduled and layoutStep is not changed here.
            adManager.sendAdRequest();
        } catch (Exception e) {
            Log.e("YMNSDK", String.format(Locale.ENGLISH,
                    "Fatal error occurred on requesting server with message: %s. Next try in %d seconds.",
                    e.getMessage(), 1));
            adManager.mainHandler.removeCallbacks(adManager.layoutRunnable);
            adManager.layoutStep--;
            if(adManager.layoutStep <= 0) {
                Log.e("YMNSDK", "Maximum number of request tries exceeded, aborting.");
                // The exception's message becomes the failure reason and may be null.
                adManager.actionTracker.onAdLoadingFailed(adManager, e.getMessage(), true);
                return;
            }
            adManager.layoutRunnable = new RequestRetryTask(adManager);
            adManager.mainHandler.postDelayed(adManager.layoutRunnable, 1000L);
        }
    }
}
