/*
 * Stand-in for the AdX attribution SDK's AdXConnect, which can't be had here. Written for this
 * project from its callers; not the library's code. It sends nothing: each event is only logged.
 */
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		Log.d("AdXConnect", event + " / " + data + " / " + currency);
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency, String customData) {
		Log.d("AdXConnect", event + " / " + data + " / " + currency + " / " + customData);
	}
}
