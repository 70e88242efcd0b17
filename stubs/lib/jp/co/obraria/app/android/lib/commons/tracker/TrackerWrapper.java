/*
 * Stand-in for the maker's analytics wrapper (a Google Analytics event tracker), which can't be had
 * here. Written for this project from its callers: it keeps the application context and logs each
 * event instead of sending it.
 */
package jp.co.obraria.app.android.lib.commons.tracker;

import android.content.Context;
import android.util.Log;

public class TrackerWrapper {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context;
	}

	public static void sendEvent(String category, String action, String label, long value) {
		Log.d("TrackerWrapper", category + " / " + action + " / " + label + " / " + value);
	}
}
