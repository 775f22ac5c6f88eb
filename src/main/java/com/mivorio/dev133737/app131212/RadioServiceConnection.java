/*
 * When the audio service connects, stores it in the activity, refreshes the now-playing UI and
 * reconciles the two playlists. The service takes the activity's playlist if it has none, or the
 * activity adopts the service's instance when both are the same list. On first load it then binds
 * AudioCacheService through the activity's cacheConnection and refreshes the list adapter.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {
    final Radio9513 radio;

    RadioServiceConnection(Radio9513 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlayingUi();
        // The progress timer starts only when a playlist is playing and the service reports
        // Paused.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressTimer.start();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist tmpPlaylist = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's, then refreshed,
            // and given the static auto-play setting.
            if (tmpPlaylist == null || tmpPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                AudioService audioService = this.radio.audioService;
                audioService.setAutoPlay(Radio9513.autoPlayEnabled);
            } else if (this.radio.playlist.isSameAs(tmpPlaylist)) {
                this.radio.playlist = tmpPlaylist;
                this.radio.audioService.refresh();
                AudioService audioService = this.radio.audioService;
                audioService.setAutoPlay(Radio9513.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(tmpPlaylist);
                }
            }
            // The cache binding is reached only when both the playlist and the service are
            // non-null.
            if (this.radio.firstLoad) {
                this.radio.bindService(new Intent(this.radio, AudioCacheService.class), this.radio.cacheConnection, Context.BIND_AUTO_CREATE);
                this.radio.refreshListAdapter(this.radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag clears, and audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
