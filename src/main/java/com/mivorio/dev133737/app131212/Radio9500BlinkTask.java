package com.mivorio.dev133737.app131212;

import android.view.View;

final class Radio9500BlinkTask implements Runnable {
    final Radio9500 radio;

    public Radio9500BlinkTask(Radio9500 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Each run shows the view if blinkVisible was true and hides it otherwise, then flips
            // the flag, so repeated runs blink. Nothing happens while currentTimeView is null.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

}
