/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, which the track-info
 * callbacks reset to 0 (the top).
 */
package com.mivorio.dev133737.app131212;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Radio9505 radio;
    final ScrollView scrollView;
    ScrollToPositionTask(Radio9505 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
