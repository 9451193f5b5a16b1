/*
 * Carries a single mutable boolean flag, false until something sets it.
 */
package com.iab.omid.library.yoc;

public class ActivationState {
	public boolean activated;
}
