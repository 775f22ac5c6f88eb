package com.mivorio.dev133737.app131212;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, using blinkVisible as the toggle.
 */
final class RadioBlinkRunnable implements Runnable {
	public void run() {
		if (radio.currentTimeView != null) {
			if ((radio.blinkVisible)) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
	RadioBlinkRunnable(Radio31953 radio) {
		this.radio  = radio;
	}
	final Radio31953 radio;
}
