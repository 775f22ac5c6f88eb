/*
 * Marks the wrapper ERROR, then defers to its errorListener. With no listener it returns false,
 * which makes MediaPlayer go on to call its completion listener.
 */
package com.mivorio.dev133737.app131212;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {

    final MediaPlayerWrapper owner;

    ErrorForwarder(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what,  int extra) {
        this.owner.setState(PlayerState.ERROR);
        return this.owner.errorListener != null ? this.owner.errorListener.onError(mediaPlayer, what, extra) : false;
    }
}
