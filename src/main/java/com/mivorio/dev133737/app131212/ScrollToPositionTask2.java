/*
 * Scrolls its ScrollView to the activity's trackInfoScrollY, reading that value when it runs
 * rather than when it's created.
 */
package com.mivorio.dev133737.app131212;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final ScrollView scroller;
    final Radio9513 radio;

    ScrollToPositionTask2(Radio9513 radio, ScrollView scrollView) {
        this.radio = radio;
        scroller = scrollView;
    }

    @Override
    public final void run() {
        this.scroller.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
