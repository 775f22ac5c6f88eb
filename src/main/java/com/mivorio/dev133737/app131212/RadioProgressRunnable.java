package com.mivorio.dev133737.app131212;

/**
 * Refreshes the position and reposts itself every 1000 ms while playing. Rescheduling stops once
 * playback halts.
 */
final class RadioProgressRunnable implements Runnable {
	public void run() {
		if (con.audioService != null) {
			if (con.seekBar != null) {
				int current = con.audioService.getCurrentPosition();
				// A position of -1 shows "0:00" instead of a converted time.
				if (current != -1) {
					con.seekBar.setProgress(current);
					con.setCurrentTime(Radio31953.convertTime(current));
				} else {
					con.seekBar.setProgress(current);
					con.setCurrentTime("0:00");
				}
				if (con.audioService.isPlaying()) {
					con.seekBar.postDelayed(con.progressUpdater, 1000);
				}
			} else {
				con.isPlayingPlaylist();
				int current = con.audioService.getCurrentPosition();
				if (current != -1) {
					con.setCurrentTime(Radio31953.convertTime(current));
				} else {
					con.setCurrentTime("0:00");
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
