/*
 * Repeats a refresh on a loop. Each run resets the layout when resizeEnabled is set, then posts
 * itself again on autoRefreshHandler. The loop continues until that handler's callbacks for this
 * task are removed.
 */
package com.quanorel.sdk;

/**
 * The auto-refresh task launching procedure.
 */
public class AutoRefreshTask implements Runnable {
    public final VisxAdManager adManager;
    public int intervalSeconds;

    /**
     * Default constructor.
     *
     * @param manager the ad manager to refresh
     * @param seconds the delay between two runs in seconds
     */
    public AutoRefreshTask(VisxAdManager manager, int seconds) {
        this.adManager = manager;
        intervalSeconds = seconds;
    }

    /**
     * Resets the layout of the ad if resizing is enabled and schedules the next run.
     */
    @Override
    public void run() {
        final VisxAdManager adManager = this.adManager;
        if (adManager.resizeEnabled) {
            adManager.resetLayout();
        }
        // The delay is in milliseconds; for example, an interval of 30 gives 30000.
        // intervalSeconds is read on every run, so a change applies from the next post.
        adManager.autoRefreshHandler.postDelayed(this, intervalSeconds * 1000);
    }
}
