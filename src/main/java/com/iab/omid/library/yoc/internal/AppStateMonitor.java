/*
 * Shared app-state monitor. The static setInBackground(monitor, inBackground) records a foreground
 * or background change and, only while started, broadcasts the new state to the registered
 * sessions and tells the listener whether the app is active.
 */
package com.iab.omid.library.yoc.internal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.iab.omid.library.yoc.adsession.ActiveAdSession;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.session.AdSessionRegistry;

import java.util.Collections;

public class AppStateMonitor {
	@SuppressLint("StaticFieldLeak")
	public static AppStateMonitor instance = new AppStateMonitor();

	public Context context;
	public BroadcastReceiver receiver;
	public boolean started;
	public boolean inBackground;
	public AppStateListener listener;

	public interface AppStateListener {
		void onAppStateChanged(boolean isActive);
	}

	public static void setInBackground(AppStateMonitor monitor, boolean inBackground) {
		// A report that matches the current state changes nothing and sends nothing.
		if (monitor.inBackground != inBackground) {
			monitor.inBackground = inBackground;
			if (monitor.started) {
				monitor.publishState();
				AppStateListener listener = monitor.listener;
				if (listener != null) {
					// Passes !inBackground, so isActive is true in the foreground and false in
					// the background.
					listener.onAppStateChanged(!monitor.inBackground);
				}
			}
		}
	}

	// tells every session whose web view is still alive about the app state
	public final void publishState() {
		boolean inForeground = !inBackground;
		String state = inForeground ? "foregrounded" : "backgrounded";
		for (ActiveAdSession session: Collections.unmodifiableCollection(AdSessionRegistry.instance.allAdSessions)) {
			AdSessionStatePublisher publisher = session.statePublisher;
			if (publisher.webViewReference.get() != null) {
				OmidBridge.instance.callMethod(publisher.getWebView(), "setState", new Object[]{state});
			}
		}
	}
}
