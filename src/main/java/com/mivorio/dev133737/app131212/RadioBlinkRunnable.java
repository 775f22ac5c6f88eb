package com.mivorio.dev133737.app131212;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, using hasSavedState as the toggle.
 */
final class RadioBlinkRunnable implements Runnable {
	public void run() {
		if (con.currentTimeView != null) {
			if ((con.hasSavedState)) {
				con.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				con.currentTimeView.setVisibility(View.INVISIBLE);
			}
			con.hasSavedState = !con.hasSavedState;
		}
	}
	RadioBlinkRunnable(Radio31953 con) {
		this.con  = con;
	}
	final Radio31953 con;
}
