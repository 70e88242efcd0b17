/*
 * A tracking request, holding the URL to fetch, its track type and the number of retries left.
 */
package com.welnofen.sdk.android;

public class CM4TrackLog {
	public int retry = 20;

	public String url;
	public Cosmic4.TrackType type;
	
	public CM4TrackLog(String url, Cosmic4.TrackType type) {
		this.url = url;
		this.type = type;
	}
}
