/*
 * Stand-in for Google Analytics v3's EasyTracker (the app's shared tracker), which can't be had
 * here. Written for this project from its callers; not the library's code.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}
}
