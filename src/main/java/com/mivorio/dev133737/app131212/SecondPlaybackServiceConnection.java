/*
 * Links Radio9511 to the playback service once bound. It stores the service, refreshes the
 * playback UI and starts loadingIndicator when this playlist is paused. It then makes the
 * playlists agree: an empty service gets the activity's list, and a matching one replaces the
 * activity's instance. When autoPlayPending is set it binds the cache service and updates the list
 * adapter.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondPlaybackServiceConnection implements ServiceConnection {
    final Radio9511 activity;
    SecondPlaybackServiceConnection(Radio9511 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.updatePlaybackUi();
        if (activity.audioService != null)
        {
            if (activity.isPlayingThisPlaylist()) {
                if (activity.audioService.getState() == com.mivorio.dev133737.app131212.PlaybackState.Paused)
                    activity.loadingIndicator.start();
            }
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist incomingList = activity.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's, and the service is
            // refreshed and given the static auto-play setting.
            if (incomingList == null || incomingList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Radio9511.autoPlayEnabled);
            } else if (activity.playlist.isSameAs(incomingList))
            {
                activity.playlist = incomingList;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Radio9511.autoPlayEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(incomingList);
            }
            // The cache binding waits until the playlist is settled and depends on
            // autoPlayPending, which this method never resets.
            if (activity.autoPlayPending) {
                activity.bindService(new Intent(activity, AudioCacheService.class), activity.cacheConnection, Context.BIND_AUTO_CREATE);
                activity.updateListAdapter(activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
