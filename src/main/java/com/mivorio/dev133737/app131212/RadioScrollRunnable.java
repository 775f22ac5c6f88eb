/*
 * Scrolls the given track info view to the vertical offset saved in trackInfoScrollY, keeping the
 * horizontal offset at zero.
 */
package com.mivorio.dev133737.app131212;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable {
	public void run() {
		trackInfoScroll.scrollTo(0, radio.trackInfoScrollY);
	}
	RadioScrollRunnable(Radio28355 radio, ScrollView scroll) {
		this.radio = radio;
		this.trackInfoScroll = scroll;
	}
	final Radio28355 radio;
	final ScrollView trackInfoScroll;
}
