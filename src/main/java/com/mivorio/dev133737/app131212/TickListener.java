package com.mivorio.dev133737.app131212;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, using dialogShown as the toggle.
 */
final class TickListener implements Runnable {
	public void run() {
		if (con.currentTimeView != null) {
			if ((con.dialogShown)) {
				con.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				con.currentTimeView.setVisibility(View.INVISIBLE);
			}
			con.dialogShown = !con.dialogShown;
		}
	}
	TickListener(Radio28355 con) {
		this.con  = con;
	}
	final Radio28355 con;
}
