/*
 * Connects the activity to the audio service once binding completes and keeps both sides on one
 * playlist. It stores the service, marks it bound, refreshes the now-playing display and starts
 * the progress timer when this playlist is paused in the service. An empty service receives the
 * activity's playlist; a service already holding an equivalent playlist has its instance adopted
 * by the activity and the adapter. On a first start it then binds the cache service.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and hands the activity's playlist to it.
 */
final class Radio63386AudioConnection implements ServiceConnection {
    final Radio63386 radio;

    Radio63386AudioConnection(Radio63386 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName _name, IBinder _binder) {
        // The binder is cast to ServiceBinder, so this connection only works with a service that
        // returns that binder type.
        radio.audioService = (AudioService) ((ServiceBinder) _binder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == com.mivorio.dev133737
                .app131212.PlaybackState.Paused)
            radio.progressTimer.start();
        if (radio.playlist != null && radio.audioService != null) {
            Playlist _currentPlaylist = radio.audioService.getPlaylist();
            // A service playlist with zero items is treated like none, so it is replaced by this
            // activity's playlist.
            if (_currentPlaylist == null || _currentPlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio63386.autoPlayEnabled);
            } else {
                // the service already holds this playlist, so adopt its instance
                if (radio.playlist.isSameAs(_currentPlaylist)) {
                    radio.playlist = _currentPlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setAutoPlay(Radio63386.autoPlayEnabled);
                    PlaylistAdapter _adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (_adapter != null) _adapter.setPlaylist(_currentPlaylist);
                }
            }
            // The cache service is bound from here, after the playlist step, and the list adapter
            // is refreshed in the same branch.
            if (radio.firstStart) {
                radio.bindService(new Intent(radio, AudioCacheService.class), radio.cacheConnection, Context.BIND_AUTO_CREATE);
                radio.refreshListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName _name) {
        radio.serviceBound = false;
    }
}
