/*
 * Minimal player control that can pause playback and report whether it is playing.
 */
package com.mivorio.dev133737.app131212;

public interface PlayerControl {
    void pause();

    boolean isPlaying();
}
