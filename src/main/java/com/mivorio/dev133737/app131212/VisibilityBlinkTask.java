package com.mivorio.dev133737.app131212;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. While timeCurrentView is
 * null, blinkVisible stays unchanged.
 */
final class VisibilityBlinkTask implements Runnable {
    final Radio9513 radio;

    VisibilityBlinkTask(Radio9513 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
