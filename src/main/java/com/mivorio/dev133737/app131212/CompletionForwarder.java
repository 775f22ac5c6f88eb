/*
 * Relays MediaPlayer completion to its wrapper by first setting PLAYBACK_COMPLETED and then
 * calling the wrapper's completionListener, if one is set, so that the listener already sees the
 * new state.
 */
package com.mivorio.dev133737.app131212;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {

    final MediaPlayerWrapper owner;

    CompletionForwarder(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.owner.setState(PlayerState.PLAYBACK_COMPLETED);
        if (this.owner.completionListener != null) {
            this.owner.completionListener.onCompletion(mediaPlayer);
        }
    }
}
