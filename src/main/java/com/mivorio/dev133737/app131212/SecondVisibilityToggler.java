package com.mivorio.dev133737.app131212;

import android.view.View;

final class SecondVisibilityToggler implements Runnable {
    final Radio9511 activity;
    SecondVisibilityToggler(Radio9511 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // makes the time text blink by toggling its visibility
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // This runnable does not repost itself.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
