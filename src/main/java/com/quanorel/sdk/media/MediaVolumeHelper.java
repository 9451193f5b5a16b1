/*
 * Wraps a ContentObserver that passes each change notification on to a MediaChangeCallback,
 * logging once when built and again on each change.
 */
package com.quanorel.sdk.media;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.quanorel.sdk.util.VISXLog;

public class MediaVolumeHelper {

    private final static String SETTINGS_STRING = "MediaVolumeHelper";
    private final static String TAG = "SettingsContentObserver";
    public interface MediaChangeCallback {
        void onVolumeChange();
    }

    /**
     * The observer does not register itself on any URI; the Handler given to the constructor
     * decides which thread onChange runs on.
     */
    public static class SettingsContentObserver extends ContentObserver {

        public MediaChangeCallback callback;

        public SettingsContentObserver(Handler handler, MediaChangeCallback callback) {
            super(handler);
            this.callback = callback;
            VISXLog.logDebugWithTag(SETTINGS_STRING + TAG, "setDeviceVolume");
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(SETTINGS_STRING + ".SettingsContentObserver", "onChange");
            // callback must be non-null, otherwise the first change notification throws
            // NullPointerException.
            callback.onVolumeChange();
        }
    }
}
