/*
 * Holds a shared b_2 instance and returns a fixed library version string.
 */
package com.iab.omid.library.yoc;

public final class Omid {
	public static b_2 a = new b_2();

	public static String a() {
		return "1.3.7-Acme";
	}
}
