/*
 * Shared app-state monitor. The static a(monitor, inBackground) records a foreground or background
 * change and, only while c is set, broadcasts the new state to the registered sessions and tells
 * listener e_2 whether the app is active.
 */
package com.iab.omid.library.yoc.b;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;

import java.util.Collections;

public class b {
	@SuppressLint("StaticFieldLeak")
	public static b f = new b();

	public Context a;
	public BroadcastReceiver b;
	public boolean c;
	public boolean d;
	public a_2 e_2;

	public interface a_2 {
		void a(boolean isActive);
	}

	public static void a(b monitor, boolean inBackground) {
		// A report that matches the current state changes nothing and sends nothing.
		if (monitor.d != inBackground) {
			monitor.d = inBackground;
			if (monitor.c) {
				monitor.a();
				a_2 listener = monitor.e_2;
				if (listener != null) {
					// Passes !d, so isActive is true in the foreground and false in the
					// background.
					listener.a(!monitor.d);
				}
			}
		}
	}

	// tells every session whose web view is still alive about the app state
	public final void a() {
		boolean inForeground = !d;
		String state = inForeground ? "foregrounded" : "backgrounded";
		// Fully qualified because the nested interface a_2 hides the package's a_2 registry class
		// inside b; a plain a_2.c would not resolve.
		for (Object item: Collections.unmodifiableCollection(com.iab.omid.library.yoc.b.a_2.c.a)) {
			com.iab.omid.library.yoc.adsession.a_2 session = (com.iab.omid.library.yoc.adsession.a_2) item;
			AdSessionStatePublisher publisher = session.d;
			if (publisher.a.get() != null) {
				e.a.a(publisher.c(), "setState", new Object[]{state});
			}
		}
	}
}
