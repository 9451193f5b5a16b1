/*
 * Callback contract for receiving a device volume update as a float.
 */
package com.iab.omid.library.yoc.devicevolume;

public interface VolumeListener {
	void onVolumeChanged(float volume);
}
