package app.web.load;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iab.omid.library.yoc.b.b;

/**
 * Tells the app-state monitor when the screen goes off (background) and when it comes on or the
 * user unlocks it (foreground).
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    public final b monitor;

    public ScreenStateReceiver(b monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            b.a(monitor, true);
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            b.a(monitor, false);
        }
    }
}
