/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which can't be had here. Written for
 * this project from its callers; not the library's code. The stand-in services are always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
