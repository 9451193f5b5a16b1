package app.web.load;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iab.omid.library.yoc.internal.AppStateMonitor;

/**
 * Tells the app-state monitor when the screen goes off (background) and when it comes on or the
 * user unlocks it (foreground).
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    public final AppStateMonitor monitor;

    public ScreenStateReceiver(AppStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            AppStateMonitor.setInBackground(monitor, true);
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            AppStateMonitor.setInBackground(monitor, false);
        }
    }
}
