/*
 * Stand-in for Google Analytics v3's Fields (parameter names), which can't be had here. Written for
 * this project from its callers; not the library's code.
 */
package com.google.analytics.tracking.android;

public class Fields {

	public static String customDimension(int index) {
		return "&cd" + index;
	}
}
