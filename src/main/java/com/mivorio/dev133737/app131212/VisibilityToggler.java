package com.mivorio.dev133737.app131212;

import android.view.View;

final class VisibilityToggler implements Runnable {
    final Radio9505 activity;
    VisibilityToggler(Radio9505 activity) {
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
            // This runnable does not repost itself, so the caller must schedule every flip.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
