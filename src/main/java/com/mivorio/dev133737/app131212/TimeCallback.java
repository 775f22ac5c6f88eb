/*
 * Blink step for Radio1031 that shows or hides timeCurrentView from the activity's blinkVisible
 * flag and then inverts that flag, so consecutive runs alternate.
 */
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
        // Each run flips visibility once.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // Skipped when the view is null, so the flag only changes while there is a view to
            // apply it to.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
