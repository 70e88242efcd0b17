package com.welnofen.sdk.android;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * FIFO of tracking logs between the threads that add them and CM4TrackingServer's sender thread.
 */
public class CM4TrackingQueue {

	private final LinkedBlockingQueue<CM4TrackLog> logs = new LinkedBlockingQueue<CM4TrackLog>();

	public void add(CM4TrackLog log) {
		logs.add(log);
	}

	/**
	 * Waits until a log is there and takes the oldest.
	 */
	public CM4TrackLog poll() throws InterruptedException {
		return logs.take();
	}
}
