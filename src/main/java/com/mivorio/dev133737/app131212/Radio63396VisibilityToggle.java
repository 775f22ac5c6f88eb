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
        // Each run flips visibility once. resumeFlag is both read and flipped here, so any other
        // write to it shifts the blink phase.
        if (radio.currentTimeView != null) {
            if (radio.resumeFlag)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.resumeFlag = !radio.resumeFlag;
        }
    }
}
