/*
 * Each run reads the service position, puts it on the seek bar when one is cached, and always puts
 * it in the time text. While the service reports playing, it posts radio.positionUpdater again on
 * whichever of the two views it used. That field, not this instance, decides what runs next.
 * Nothing happens while radio.audioService is null, and the chain ends as soon as isPlaying turns
 * false.
 */
package com.mivorio.dev133737.app131212;

/**
 * Refreshes the position and reposts itself every 1000 ms while playing. Rescheduling stops once
 * playback halts.
 */
final class PositionUpdater implements Runnable {
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int current = radio.audioService.getPosition();
				// A position of -1 shows "0:00" instead of a converted time.
				if (current != -1) {
					radio.seekBar.setProgress(current);
					radio.setCurrentTimeText(TimeFormatter.format(current));
				} else {
					radio.seekBar.setProgress(current);
					radio.setCurrentTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				int current = radio.audioService.getPosition();
				if (current != -1) {
					radio.setCurrentTimeText(TimeFormatter.format(current));
				} else {
					radio.setCurrentTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
	PositionUpdater(Radio28355 radio) {
		this.radio  = radio;
	}
	final Radio28355 radio;
}
