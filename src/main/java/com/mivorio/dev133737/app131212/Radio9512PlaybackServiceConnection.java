package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio9512PlaybackServiceConnection implements ServiceConnection {
    Radio9512PlaybackServiceConnection(Radio9512 activity) { radio = activity; }

    /**
     * A paused service that is playing this playlist resumes as soon as it is bound.
     */
    @Override public void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.serviceBound = true;
        Radio9512.syncServiceState();
        radio.updatePlayerControls();
        if(radio.audioService != null && radio.isPlayingThisPlaylist()) {
            if(radio.audioService.getState() == PlaybackState.Paused) {
                Radio9512.resumePlayback(radio);
            }
        }
        if(radio.playlist != null && radio.audioService != null) {
            Playlist list = radio.audioService.getPlaylist();
            // A missing or empty service playlist receives ours. A matching one replaces ours so
            // both hold the same object, and the adapter shows it. A different one is left as is.
            if(list == null || list.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setPlaylistName(Radio9512.getPlaylistFileName());
            } else if(radio.playlist.matches(list)) {
                radio.playlist = list;
                radio.audioService.refreshPlaylist();
                radio.audioService.setPlaylistName(Radio9512.getPlaylistFileName());
                Radio9512.getPlaylistFileName();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistAdapter != null) {
                    playlistAdapter.setPlaylist(list);
                }
            }
            Radio9512.getPlaylistFileName();
            // Pending autoplay starts only after the playlist is settled, and the pending flag is
            // cleared afterwards.
            if(radio.pendingAutoPlay) {
                Radio9512.startAutoPlay(radio);
                Radio9512.clearAutoPlayPending(radio);
            }
        }
    }

    @Override public void onServiceDisconnected(ComponentName componentName) {
        radio.serviceBound = false;
    }

    final Radio9512 radio;
}
