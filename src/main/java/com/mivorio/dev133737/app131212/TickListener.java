/*
 * Blink step for Radio28355. Each run shows or hides currentTimeView according to the shared
 * blinkVisible flag and then inverts the flag, so consecutive runs alternate.
 */
package com.mivorio.dev133737.app131212;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, using blinkVisible as the toggle.
 */
final class TickListener implements Runnable {
	public void run() {
		if (radio.currentTimeView != null) {
			if ((radio.blinkVisible)) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flip sits inside the null check, so while there is no view the flag keeps its
			// phase.
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
	TickListener(Radio28355 radio) {
		this.radio  = radio;
	}
	final Radio28355 radio;
}
