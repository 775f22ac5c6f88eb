/*
 * Links Radio9505 to the playback service once bound. It stores the service, refreshes the
 * now-playing display and starts the progress controller for a paused playlist. It then makes the
 * activity's playlist and the service's agree: a matching playlist in the service replaces the
 * activity's instance, and an empty service is given the activity's list. On a first load it then
 * binds the cache service, whose connection asks for the cache file load.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Radio9505 activity;
    PlaybackServiceConnection(Radio9505 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.updateNowPlaying();
        if (activity.audioService != null) {
            // The progress controller starts here only when this playlist is the one in the
            // service and playback is paused.
            if (activity.isPlayingPlaylist() && activity.audioService.getState() == com.mivorio.dev133737.app131212.PlaybackState.Paused) {
                activity.progressController.start();
            }
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist newList = activity.audioService.getPlaylist();
            if (newList != null && newList.size() != 0) {
                // A non-empty playlist in the service that does not match is left alone, and the
                // activity keeps its own list.
                if (activity.playlist.isSameAs(newList)) {
                    // Taking the service's instance means the activity and the adapter read the
                    // same object the service plays from.
                    activity.playlist = newList;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Radio9505.autoPlayEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(newList);
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Radio9505.autoPlayEnabled);
            }
            // The cache binding begins only after the playlist is set, and only while firstLoad is
            // true. This method never clears firstLoad.
            if (activity.firstLoad) {
                activity.bindService(new Intent(activity, AudioCacheService.class), activity.cacheServiceConnection, Context.BIND_AUTO_CREATE);
                activity.refreshListAdapter(activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }

}
