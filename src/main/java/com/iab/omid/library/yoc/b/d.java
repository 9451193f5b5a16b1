/*
 * Holds a shared static instance b whose field a keeps a Context; the static-field lint warning is
 * suppressed.
 */
package com.iab.omid.library.yoc.b;

import android.annotation.SuppressLint;
import android.content.Context;

public class d {
	@SuppressLint("StaticFieldLeak")
	public static d b = new d();

	public Context a;
}
