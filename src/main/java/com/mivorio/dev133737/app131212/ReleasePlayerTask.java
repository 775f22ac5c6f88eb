/*
 * Releases the player it was given on whatever thread runs it, then drops the reference so that a
 * second run does nothing.
 */
package com.mivorio.dev133737.app131212;

import android.media.MediaPlayer;

final class ReleasePlayerTask implements Runnable {

    private MediaPlayer player;

    ReleasePlayerTask(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }
}
