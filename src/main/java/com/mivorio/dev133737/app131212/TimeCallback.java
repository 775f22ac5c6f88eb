package com.mivorio.dev133737.app131212;

import android.view.View;

/**
 * Blinks the current time view by toggling its visibility.
 */
final class TimeCallback implements Runnable {
    final Radio1031 radio;

    TimeCallback(Radio1031 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips visibility once. pendingBroadcast is both read and flipped here, so any other
        // write to it shifts the blink phase.
        if (radio.timeCurrentView != null) {
            if (radio.pendingBroadcast)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            radio.pendingBroadcast = !radio.pendingBroadcast;
        }
    }
}
