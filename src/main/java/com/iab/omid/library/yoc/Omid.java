/*
 * Holds the shared activation state and returns a fixed library version string.
 */
package com.iab.omid.library.yoc;

public final class Omid {
	public static ActivationState activationState = new ActivationState();

	public static String getVersion() {
		return "1.3.7-Acme";
	}
}
