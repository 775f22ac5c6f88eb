/*
 * Restores the track info scroll view to the radio screen's saved trackInfoScrollY, with
 * horizontal position fixed at zero.
 */
package com.mivorio.dev133737.app131212;

import android.widget.ScrollView;

final class RadioScrollRunnable31953 implements Runnable {
	public void run() {
		trackInfoScroll.scrollTo(0, radio.trackInfoScrollY);
	}
	RadioScrollRunnable31953(Radio31953 radio, ScrollView scroll) {
		this.radio = radio;
		this.trackInfoScroll = scroll;
	}
	final Radio31953 radio;
	final ScrollView trackInfoScroll;
}
