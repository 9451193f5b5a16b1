/*
 * Holds a shared static instance whose field keeps a Context; the static-field lint warning is
 * suppressed.
 */
package com.iab.omid.library.yoc.internal;

import android.annotation.SuppressLint;
import android.content.Context;

public class ContextHolder {
	@SuppressLint("StaticFieldLeak")
	public static ContextHolder instance = new ContextHolder();

	public Context context;
}
