package com.mivorio.dev133737.app131212;

import android.view.View;

/**
 * Blinks the current time view by toggling its visibility.
 */
final class Radio63386VisibilityToggle implements Runnable {
    final Radio63386 radio;

    Radio63386VisibilityToggle(Radio63386 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips visibility once.
     */
    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
