package com.mivorio.dev133737.app131212;

import android.view.View;

/**
 * Blinks the current time view by toggling its visibility.
 */
final class Radio63396VisibilityToggle implements Runnable {
    final Radio63396 radio;

    Radio63396VisibilityToggle(Radio63396 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips visibility once.
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
