package com.mivorio.dev133737.app131212;

/**
 * Each run flips the current-time view between visible (0) and invisible (4). While
 * timeCurrentView is null, pendingFlag stays unchanged.
 */
final class VisibilityBlinkTask implements Runnable {
    final Radio9513 radio;

    VisibilityBlinkTask(Radio9513 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.pendingFlag) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            this.radio.pendingFlag = !this.radio.pendingFlag;
        }
    }
}
