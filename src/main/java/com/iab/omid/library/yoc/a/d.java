/*
 * Reacts to content changes by reading the music-stream volume as a fraction of its maximum. Only
 * when that fraction differs from the last one kept in e does it pass it to listener d, so
 * notifications with an unchanged volume are dropped.
 */
package com.iab.omid.library.yoc.a;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public final class d extends ContentObserver {
	public final Context a;
	public final AudioManager b;
	public final a_2 c;
	public final c d;

	/**
	 * Last reported fraction; it starts at 0.0, so a change that still reads as muted notifies
	 * nobody.
	 */
	public float e;

	public d(
		final Handler handler,
		Context context,
		a_2 volumeSource,
		c volumeListener
	) {
		super(handler);

		this.a = context;
		this.b = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.c = volumeSource;
		this.d = volumeListener;
	}

	@Override public void onChange(boolean selfChange) {

		super.onChange(selfChange);
		float currentVolume = a();
		final boolean volumeChanged = currentVolume != e;
		if (volumeChanged) {
			e = currentVolume;
			d.a(currentVolume);
		}
	}

	/**
	 * 获取当前音量
	 */
	public final float a() {
		final int currentVolume = b.getStreamVolume(AudioManager.STREAM_MUSIC);
		final int maxVolume = b.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (c != null) {
			float percent = 0.0f;
			if (maxVolume > 0 && currentVolume > 0) {
				// For example, stream volume 6 of a maximum of 15 gives 0.4; the clamp caps any
				// reading above the maximum at 1.0.
				percent = (float) currentVolume / (float) maxVolume;
				percent = percent > 1.0f ? 1.0f : percent;
			}
			return percent;
		} else {
			// Without a volume source c, the call throws a NullPointerException instead of
			// returning a volume.
			throw null;
		}
	}

}
