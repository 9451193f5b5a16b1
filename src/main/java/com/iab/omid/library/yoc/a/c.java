/*
 * Callback contract for receiving a device volume update as a float.
 */
package com.iab.omid.library.yoc.a;

public interface c {
	void a(float volume);
}
