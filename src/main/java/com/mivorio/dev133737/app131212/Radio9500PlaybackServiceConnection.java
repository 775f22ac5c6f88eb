package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio9500PlaybackServiceConnection implements ServiceConnection {
    final Radio9500 radio;

    Radio9500PlaybackServiceConnection(Radio9500 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder that holds an AudioService, or the casts throw
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        Radio9500.checkCurrentVisibility();
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isCurrentPlaylistPlaying()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.deferredSkipPlayPause();
        }
        // See if we need to change the playlist
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A null service playlist and an empty one are treated alike.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // The service has no playlist yet: hand it ours.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setShuffleMode(Radio9500.shuffleStateToShuffleMode());
            } else if (radio.playlist.differsFrom(servicePlaylist)) {
                // Take over the playlist held by the service.
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setShuffleMode(Radio9500.shuffleStateToShuffleMode());
                Radio9500.shuffleStateToShuffleMode();
                // The adapter is pointed at the service's playlist as well, so the list matches
                // what the service holds.
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio9500.shuffleStateToShuffleMode();
            // Auto-play runs only when both the playlist and the service are present. The cache
            // service is started before playback begins.
            if (radio.autoPlayPending) {
                // Start up the cache
                radio.startCacheService();
                // Now do the auto-play
                radio.playPlaylist();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared. audioService keeps its old reference.
        radio.serviceBound = false;
    }

}
