/*
 * Sets up the activity once the playback service is bound. It stores the service, updates the
 * now-playing view, and starts the progress helper when this playlist is paused. It then
 * reconciles playlists: a service with no playlist or an empty one receives the activity's
 * playlist. A service already holding the same playlist becomes the one instance used by the
 * activity and its adapter. A different non-empty playlist is neither replaced nor adopted.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio9512PlaybackServiceConnection implements ServiceConnection {
    Radio9512PlaybackServiceConnection(Radio9512 activity) { radio = activity; }

    @Override public void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if(radio.audioService != null && radio.isPlayingThisPlaylist()) {
            if(radio.audioService.getState() == PlaybackState.Paused) {
                radio.progressHelper.start();
            }
        }
        if(radio.playlist != null && radio.audioService != null) {
            Playlist list = radio.audioService.getPlaylist();
            if(list == null || list.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio9512.autoPlayEnabled);
            } else if(radio.playlist.isSameAs(list)) {
                // Adopting the service's instance means the activity, the adapter and the service
                // all share one Playlist object.
                radio.playlist = list;
                radio.audioService.refresh();
                radio.audioService.setAutoPlay(Radio9512.autoPlayEnabled);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistAdapter != null) {
                    playlistAdapter.setPlaylist(list);
                }
            }
            // When autoplay is pending, the cache service is bound as well and the list adapter is
            // rebuilt. This happens whichever playlist branch ran above.
            if(radio.pendingAutoPlay) {
                radio.bindService(new Intent(radio, AudioCacheService.class), radio.cacheConnection, Context.BIND_AUTO_CREATE);
                radio.updateListAdapter(radio.getListView());
            }
        }
    }

    @Override public void onServiceDisconnected(ComponentName componentName) {
        radio.serviceBound = false;
    }

    final Radio9512 radio;
}
