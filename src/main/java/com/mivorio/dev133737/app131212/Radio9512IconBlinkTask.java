package com.mivorio.dev133737.app131212;

import android.view.View;

/**
 * blinkVisible sets this run's visibility of currentTimeView, then flips. Nothing happens without
 * the view.
 */
final class Radio9512IconBlinkTask implements Runnable {
    Radio9512IconBlinkTask(Radio9512 activity) { radio = activity; }

    @Override public void run() {
        if(radio.currentTimeView != null) {
            if(radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio9512 radio;
}
