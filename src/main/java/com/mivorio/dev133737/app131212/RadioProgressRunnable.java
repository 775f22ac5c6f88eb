package com.mivorio.dev133737.app131212;

/**
 * Refreshes the position and reposts itself every 1000 ms while playing. Rescheduling stops once
 * playback halts.
 */
final class RadioProgressRunnable implements Runnable {
	public void run() {
		if (con.audioService != null) {
			if (con.seekBar != null) {
				int current = con.audioService.getPosition();
				// A position of -1 shows "0:00" instead of a converted time.
				if (current != -1) {
					con.seekBar.setProgress(current);
					con.setCurrentTimeText(TimeFormatter.format(current));
				} else {
					con.seekBar.setProgress(current);
					con.setCurrentTimeText("0:00");
				}
				if (con.audioService.isPlaying()) {
					con.seekBar.postDelayed(con.progressUpdater, 1000);
				}
			} else {
				int current = con.audioService.getPosition();
				if (current != -1) {
					con.setCurrentTimeText(TimeFormatter.format(current));
				} else {
					con.setCurrentTimeText("0:00");
				}
				if (con.audioService.isPlaying()) {
					con.currentTimeView.postDelayed(con.progressUpdater, 1000);
				}
			}
		}
	}
	RadioProgressRunnable(Radio31953 con) {
		this.con  = con;
	}
	final Radio31953 con;
}
