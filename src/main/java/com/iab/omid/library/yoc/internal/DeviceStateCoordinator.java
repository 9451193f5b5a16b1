/*
 * Lazily created singleton that reacts to two events. A volume update stores the value and sends
 * setDeviceVolume to every session in the registry's active sessions. An activity change calls
 * TreeWalker.instance.start() when active, or cancels the walker's pending callbacks when not.
 */
package com.iab.omid.library.yoc.internal;

import android.os.Handler;

import com.iab.omid.library.yoc.adsession.ActiveAdSession;
import com.iab.omid.library.yoc.devicevolume.Scheduler;
import com.iab.omid.library.yoc.devicevolume.TimeSource;
import com.iab.omid.library.yoc.devicevolume.VolumeListener;
import com.iab.omid.library.yoc.devicevolume.VolumeObserver;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.session.AdSessionRegistry;
import com.iab.omid.library.yoc.walking.TreeWalker;

import java.util.Collections;

public class DeviceStateCoordinator implements VolumeListener, AppStateMonitor.AppStateListener {
	public static DeviceStateCoordinator instance;

	public float deviceVolume = 0.0F;

	public final Scheduler scheduler;
	public final TimeSource timeSource;

	public AdSessionRegistry registry;

	public VolumeObserver volumeObserver;

	public DeviceStateCoordinator(Scheduler scheduler, TimeSource timeSource) {
		this.scheduler = scheduler;
		this.timeSource = timeSource;
	}

	public static DeviceStateCoordinator getInstance() {
		if (instance == null) {
			instance = new DeviceStateCoordinator(new Scheduler(), new TimeSource());
		}

		return instance;
	}

	@Override public void onVolumeChanged(float volume) {
		this.deviceVolume = volume;
		if (registry == null) {
			// The registry is bound on the first volume update, not in the constructor.
			registry = AdSessionRegistry.instance;
		}
		for (ActiveAdSession session: Collections.unmodifiableCollection(registry.adSessions)) {
			AdSessionStatePublisher publisher = session.statePublisher;
			OmidBridge.instance.callMethod(publisher.getWebView(), "setDeviceVolume", new Object[]{volume});
		}
	}

	@Override public void onAppStateChanged(boolean isActive) {
		if (isActive) {
			TreeWalker.instance.start();
		} else {
			// Deactivating requires TreeWalker.instance to exist, and throws a
			// NullPointerException otherwise.
			if (TreeWalker.instance == null) {
				throw null;
			}
			// stop the walker's pending callbacks
			Handler handler = TreeWalker.walkHandler;
			if (handler != null) {
				handler.removeCallbacks(TreeWalker.walkRunnable);
				// Clearing the handler makes a repeated deactivation skip this block.
				TreeWalker.walkHandler = null;
			}
		}
	}
}
