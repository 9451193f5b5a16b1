/*
 * Reacts to content changes by reading the music-stream volume as a fraction of its maximum. Only
 * when that fraction differs from the last one kept does it pass it to the listener, so
 * notifications with an unchanged volume are dropped.
 */
package com.iab.omid.library.yoc.devicevolume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public final class VolumeObserver extends ContentObserver {
	public final Context context;
	public final AudioManager audioManager;
	public final VolumeSource volumeSource;
	public final VolumeListener volumeListener;

	/**
	 * Last reported fraction; it starts at 0.0, so a change that still reads as muted notifies
	 * nobody.
	 */
	public float lastVolume;

	public VolumeObserver(
		final Handler handler,
		Context context,
		VolumeSource volumeSource,
		VolumeListener volumeListener
	) {
		super(handler);

		this.context = context;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.volumeSource = volumeSource;
		this.volumeListener = volumeListener;
	}

	@Override public void onChange(boolean selfChange) {

		super.onChange(selfChange);
		float currentVolume = getVolume();
		final boolean volumeChanged = currentVolume != lastVolume;
		if (volumeChanged) {
			lastVolume = currentVolume;
			volumeListener.onVolumeChanged(currentVolume);
		}
	}

	/**
	 * Reads the current volume.
	 */
	public final float getVolume() {
		final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (volumeSource != null) {
			float percent = 0.0f;
			if (maxVolume > 0 && currentVolume > 0) {
				// For example, stream volume 6 of a maximum of 15 gives 0.4; the clamp caps any
				// reading above the maximum at 1.0.
				percent = (float) currentVolume / (float) maxVolume;
				percent = percent > 1.0f ? 1.0f : percent;
			}
			return percent;
		} else {
			// Without a volume source, the call throws a NullPointerException instead of
			// returning a volume.
			throw null;
		}
	}

}
