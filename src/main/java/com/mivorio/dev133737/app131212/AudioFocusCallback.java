/*
 * Callback for audio focus changes; onFocusLost also reports whether ducking is allowed.
 */
package com.mivorio.dev133737.app131212;

public interface AudioFocusCallback {
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
