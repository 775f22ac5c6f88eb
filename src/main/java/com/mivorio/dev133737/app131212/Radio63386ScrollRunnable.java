package com.mivorio.dev133737.app131212;

import android.widget.ScrollView;

/**
 * Restores the scroll position of the track info view.
 */
final class Radio63386ScrollRunnable implements Runnable {
    final Radio63386 radio;
    final ScrollView view;

    Radio63386ScrollRunnable(Radio63386 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    /**
     * trackInfoScrollY is read when this runs, not when the runnable is created.
     */
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
