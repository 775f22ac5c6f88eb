package com.mivorio.dev133737.app131212;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, using blinkVisible as the toggle.
 */
final class RadioBlinkRunnable implements Runnable {
	public void run() {
		if (con.currentTimeView != null) {
			if ((con.blinkVisible)) {
				con.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				con.currentTimeView.setVisibility(View.INVISIBLE);
			}
			con.blinkVisible = !con.blinkVisible;
		}
	}
	RadioBlinkRunnable(Radio31953 con) {
		this.con  = con;
	}
	final Radio31953 con;
}
