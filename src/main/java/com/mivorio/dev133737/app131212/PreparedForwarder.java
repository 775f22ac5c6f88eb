/*
 * Relays the prepared callback by first setting the wrapper to PREPARED and then calling its
 * preparedListener, if one is set.
 */
package com.mivorio.dev133737.app131212;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {

    final MediaPlayerWrapper owner;
    PreparedForwarder(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.owner.setState(PlayerState.PREPARED);
        if (this.owner.preparedListener != null) {
            this.owner.preparedListener.onPrepared(mediaPlayer);
        }
    }
}
