/*
 * Runnable that calls the AudioService's requestStreamInfo with its stored URL.
 */
package com.mivorio.dev133737.app131212;

final class LoadTrackRunnable implements Runnable {
	final AudioService service;
	final String url;

	LoadTrackRunnable(AudioService service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public void run() {
		this.service.requestStreamInfo(this.url);
	}
}
