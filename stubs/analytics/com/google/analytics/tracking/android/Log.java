/*
 * Stand-in for Google Analytics v3's Log, which can't be had here. Written for this project from
 * its callers; not the library's code. It writes to the Android log.
 */
package com.google.analytics.tracking.android;

public class Log {

	public static void e(String msg) {
		android.util.Log.e("GAv3", msg);
	}
}
