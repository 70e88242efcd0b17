/*
 * Sends tracking URLs as HTTP GET requests from one background thread that the singleton's
 * constructor starts. The thread loops forever: if Cosmic4 reports no connection it sleeps 15
 * seconds, then takes the next log from the queue and sends it anyway. A non-200 status or an
 * exception lowers retry by one and passes the log back to addLog, which drops it once retry hits
 * zero. With the default of 20, a log is sent at most 20 times. A 200 reply to an INSTALL log
 * opens the browser at the install URL.
 */
package com.welnofen.sdk.android;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CM4TrackingServer {
	public static final String TAG = CM4TrackingServer.class.getName();

	/** 未接続時の待機時間(15sec) */
	private static final long WAIT_MILLIS = 15000;

	private static CM4TrackingServer instance = new CM4TrackingServer();
	public static CM4TrackingServer getInstance() {
		return instance;
	};


	private CM4TrackingQueue tracks;
	private String userAgent;

	private CM4TrackingServer() {
		tracks = new CM4TrackingQueue();
		// The user agent is read once here and reused for every request.
		userAgent = Cosmic4.getInstance().getUserAgent();

		Runnable service = new Runnable() {
			@Override
			public void run() {
				while(true) {
					try {
						if(!Cosmic4.getInstance().isConnected()) {
							try {
								Thread.sleep(WAIT_MILLIS);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						send(tracks.poll());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};

		new Thread(service).start();
	}
	
	public void addLog(CM4TrackLog log) {
		// A log whose retry has reached zero is dropped. For example, failures at retry 20 down to
		// 1 give 20 sends, and then the log is discarded.
		if(log.retry > 0) {
			tracks.add(log);
		}
	}

	private void send(CM4TrackLog log) {
		HttpGet httpGet = new HttpGet(log.url);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();

		// The connect timeout is 5 seconds and the read timeout is 10 seconds; running past either
		// one goes to the catch and counts as a failure.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		httpParameters.setParameter ("http.useragent", userAgent);
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// Only exactly 200 counts as success, so a 204 or a redirect status is retried.
			Boolean isError = (httpResponse.getStatusLine().getStatusCode() != 200);
			if(isError) {
				log.retry--;
				addLog(log);
			}

			// インストールトラッキングの場合は、ブラウザを起動する
			if(!isError && log.type == Cosmic4.TrackType.INSTALL) {
				Cosmic4.getInstance().launchBrowser(Cosmic4.getInstance().installUrl());
			}
		}catch (Exception e) {
			e.printStackTrace();
			
			log.retry--;
			addLog(log);
		} finally {
			// A new client is built for each send, so its connections are shut down here on every
			// path.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
