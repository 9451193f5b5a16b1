/*
 * Polls a VisxAdView about every 100 ms on its own thread. While the view is VISIBLE it feeds it
 * to an exposure tracker. Whenever the answer to whether any part of it is on screen flips, it
 * calls the view's onViewableChange. It holds the view through a WeakReference, so once the view
 * is collected the loop ends.
 */
package com.quanorel.sdk.adview;

import ad.exposure.ExposureTracker;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Thread that periodically checks if webView is visible
 */
public class ViewableStateThread extends Thread {
    public ExposureTracker viewabilityTracker;

    public final WeakReference<VisxAdView> viewRef;

    public ViewableStateThread(VisxAdView view, boolean isViewable) {
        Log.i("--->", "ViewableStateThread CONSTRUCTOR");
        viewRef = new WeakReference<>(view);
        // The first poll compares against this, so passing false makes the first on-screen check
        // report a change to true.
        viewable = isViewable;
        viewabilityTracker = new ExposureTracker();
    }

    public interface ViewableChangeListener {
        void onViewableChange(boolean isViewable);
    }

    /**
     * Volatile so a write from the UI thread is seen by the loop, which checks it at the top of
     * every pass.
     */
    public volatile boolean stopped;

    public boolean viewable;

    @Override
    public synchronized void start() {
        Log.i("--->", "ViewableStateThread start()");
        stopped = false;
        super.start();
    }

    @Override
    public void interrupt() {
        Log.i("--->", "ViewableStateThread interrupt()");
        super.interrupt();
        Log.d("ViewableStateThread", "interrupt()");
    }

    @Override
    public void run() {
        Log.i("--->", "ViewableStateThread run()");
        Rect rect = new Rect();

        while (true) {
            if (isInterrupted()) break;
            if (stopped) break;
            if (viewRef == null || viewRef.get() == null) break;

            try {

                if (viewRef.get().getVisibility() == View.VISIBLE) {
                    viewabilityTracker.updateExposure(viewRef.get());
                }

                // if state changed, notify listener
                boolean viewable = viewRef.get().getGlobalVisibleRect(rect);
                if (viewable != ViewableStateThread.this.viewable) {
                    Log.d("ViewableStateThread", "state changed!");
                    ViewableStateThread.this.viewable = viewable;
                    viewRef.get().onViewableChange(ViewableStateThread.this.viewable);
                }
            } catch (RuntimeException exp) {
                return;
            }
            try {
                sleep(100);
            } catch (InterruptedException e) {
                Log.e("ViewableStateThread", "InterruptedException in ViewableStateThread.run(): " + e.getMessage());
            }
        }
    }
}
