/*
 * On connect, stores the playback service and refreshes the playback UI. It restarts the position
 * ticker when the current playlist is playing and the service is paused. It then reconciles
 * playlists: an empty service takes the activity's playlist, and a matching service playlist is
 * adopted by the activity and its adapter, so both sides share one list. A different playlist is
 * left in place. When auto-play is pending, it also binds the cache service and calls updateList.
 * On disconnect, only serviceBound is cleared.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio9500PlaybackServiceConnection implements ServiceConnection {
    final Radio9500 radio;

    Radio9500PlaybackServiceConnection(Radio9500 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isCurrentPlaylistPlaying()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.positionTicker.start();
        }
        // See if we need to change the playlist
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // The service has no playlist yet: hand it ours.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio9500.autoPlayEnabled);
            } else if (radio.playlist.isSameAs(servicePlaylist)) {
                // Take over the playlist held by the service.
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio9500.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // This runs only when a playlist exists, because it sits inside the null check above.
            // Without one, neither the cache service binding nor auto-play happens here.
            if (radio.autoPlayPending) {
                // Start up the cache
                radio.bindService(new Intent(radio, AudioCacheService.class), radio.cacheConnection, Context.BIND_AUTO_CREATE);
                // Now do the auto-play
                radio.updateList(radio.getListView());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }

}
