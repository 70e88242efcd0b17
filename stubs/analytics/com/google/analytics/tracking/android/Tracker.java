/*
 * Stand-in for Google Analytics v3's Tracker, which can't be had here. Written for this project
 * from its callers; not the library's code. It sends nothing: each hit is only logged.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		android.util.Log.d("GAv3", "hit " + hit);
	}
}
