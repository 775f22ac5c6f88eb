/*
 * Animation callbacks for a SlidingPanel. All three are empty, so attaching this listener changes
 * nothing about the animation.
 */
package com.mivorio.dev133737.app131212;

import android.view.animation.Animation;

/**
 * Held by SlidingPanel for its show/hide animation, which it never starts.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
    /**
     * Kept for the callbacks but read by none of them.
     */
    final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    }
}
