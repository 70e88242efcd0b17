/*
 * Stand-in for Google Play services' ConnectionResult, which can't be had here. Written for this
 * project from its callers; not the library's code.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
