/*
 * Lazily created singleton that reacts to two events. A volume update stores the value and sends
 * setDeviceVolume to every session in the registry's list b. An activity change calls
 * TreeWalker.g.a() when active, or cancels the walker's pending callbacks when not.
 */
package com.iab.omid.library.yoc.b;

import android.os.Handler;

import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.walking.TreeWalker;

import java.util.Collections;

public class f implements com.iab.omid.library.yoc.a.c, b.a_2 {
	public static f f;

	public float a = 0.0F;

	public final com.iab.omid.library.yoc.a.e b;
	public final com.iab.omid.library.yoc.a.b c;

	public a_2 e_2;

	public com.iab.omid.library.yoc.a.d d;

	public f(com.iab.omid.library.yoc.a.e scheduler, com.iab.omid.library.yoc.a.b timeSource) {
		this.b = scheduler;
		this.c = timeSource;
	}

	public static f a() {
		if (f == null) {
			com.iab.omid.library.yoc.a.b timeSource = new com.iab.omid.library.yoc.a.b();
			com.iab.omid.library.yoc.a.e scheduler = new com.iab.omid.library.yoc.a.e();
			f = new f(scheduler, timeSource);
		}

		return f;
	}

	@Override public void a(float volume) {
		this.a = volume;
		if (e_2 == null) {
			// The registry is bound on the first volume update, not in the constructor.
			e_2 = a_2.c;
		}
		for (Object item: Collections.unmodifiableCollection(e_2.b)) {
			com.iab.omid.library.yoc.adsession.a_2 session = (com.iab.omid.library.yoc.adsession.a_2) item;
			AdSessionStatePublisher publisher = session.d;
			e.a.a(publisher.c(), "setDeviceVolume", new Object[]{volume});
		}
	}

	@Override public void a(boolean isActive) {
		if (isActive) {
			TreeWalker.g.a();
		} else {
			// Deactivating requires TreeWalker.g to exist, and throws a NullPointerException
			// otherwise.
			if (TreeWalker.g == null) {
				throw null;
			}
			// stop the walker's pending callbacks
			Handler handler = TreeWalker.i;
			if (handler != null) {
				handler.removeCallbacks(TreeWalker.k);
				// Clearing i makes a repeated deactivation skip this block.
				TreeWalker.i = null;
			}
		}
	}
}
