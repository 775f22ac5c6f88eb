/*
 * Applies playlist manager results to the Radio9505 screen. A loaded or expanded playlist replaces
 * the activity's playlist and keeps the repeat and shuffle modes already in force. It is then
 * handed to the playback service through syncServicePlaylist and shown in the list. A failed load
 * falls back to expanding the playlist, and both the expanded result and an expanding error hide
 * the refresh progress started by expandPlaylist.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio9505$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio9505 activity;

    public Radio9505$PlaylistManagerReceiver(Radio9505 activity) {
		super();
		this.activity = activity;
	}
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before the activity's playlist is replaced, so it compares the service's
            // playlist with the old one. It is false with no service, and true when the service
            // has no playlist yet or holds the same playlist, in which case the new one is pushed
            // into the service below.
            boolean playlistEqualToCurrentTask = (activity.audioService != null) ?
                    activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSameAs(activity.playlist) :
                                false;

            // Both modes are read from the outgoing playlist, since these getters read
            // activity.playlist, and copied onto the received one so a reload keeps the user's
            // choices.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist receivedPlaylist = intent.getParcelableExtra(
                    "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
            if (receivedPlaylist != null) {
                // Save this playlist
                activity.playlist = receivedPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshListAdapter(activity.getListView());

                // Only the load path writes the playlist back here; the expand request already
                // asks the manager to save after expanding.
                activity.savePlaylist();

                if (playlistEqualToCurrentTask) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlaying();

                // A paused playback of this playlist restarts the progress timer, as the Paused
                // state broadcast does.
                if (activity.audioService != null) {
                    if (activity.isPlayingPlaylist()) {
                        PlaybackState playbackState = activity.audioService
                                .getState();
                        if (playbackState == PlaybackState.Paused) {
                            if (activity.progressController != null) {
                                activity.progressController.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist was usable, so a fresh expansion is requested; its result arrives
            // as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistEqualToCurrentTask = (activity.audioService != null) ?
                    activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSameAs(activity.playlist) :
                                false;

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist receivedPlaylist = intent.getParcelableExtra(
                    "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
            if (receivedPlaylist != null) {
                // Save this playlist
                activity.playlist = receivedPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshListAdapter(activity.getListView());

                if (playlistEqualToCurrentTask) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when the broadcast carries no playlist, so the refresh progress never
            // stays up after an expansion answer.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // No need to take action
        } else if ("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorCode = intent
                    .getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS");

            if (errorCode != null) {
                // The status must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING has an effect, ending the refresh progress.
                PlaylistStatus status = PlaylistStatus
                        .valueOf(errorCode);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
