/*
 * Broadcast receiver that applies the playlist manager service's results to a Radio9513 activity.
 * For a loaded or expanded playlist it does the following: replaces the activity's playlist,
 * forces repeat off while keeping the current shuffle mode, carries over the playing position
 * through mergePlaylist, and refreshes the list. It also passes the list on to the audio service
 * when that service was playing the old one. A failed load falls back to expandPlaylist, and
 * expansion results or expansion errors hide the refresh spinner.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio9513$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio9513 activity;

    public Radio9513$PlaylistManagerReceiver(Radio9513 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the old one. A service that has no playlist yet also counts as playing.
            boolean playlistIsPlaying = (activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSameAs(activity.playlist));

            // Repeat and shuffle settings for the new playlist
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the replacement, so the shuffle choice of the old playlist, or of the
            // service, carries over to the new one.
            PlaylistMode playlistMode = activity.currentPlaylistMode();

            // Get the loaded playlist
            Playlist playList2 = intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
            // A broadcast without the parcelable extra changes nothing.
            if (playList2 != null) {
                activity.playlist = playList2;

                // Update repeat and playlist mode
                activity.playlist.setRepeatMode(repeatMode);
                // The modes are set before mergePlaylist, so the list handed to the service
                // already carries them.
                activity.playlist.setPlaylistMode(playlistMode);

                // Transfer the currently playing track indexes (if any)
                Radio9513.mergePlaylist(activity, activity.playlist);

                // Update display
                activity.refreshListAdapter(activity.getListView());

                // Save the playlist so we can reopen it faster later.
                activity.savePlaylist();

                // Update player, if any
                if (playlistIsPlaying) {
                    // setPlaylist is followed by refresh, the same pairing used throughout the
                    // activity.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Update the now playing display; resume blinking if paused
                activity.updateNowPlayingUi();
                // If the service is paused on this playlist, the time display resumes blinking,
                // matching the Paused branch of the audio receiver.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    // Update play state
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTimer != null)
                            activity.progressTimer.start();
                    }
                }
            }
        } else if ("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Couldn't load playlist - expand it instead
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same check as for a loaded playlist, taken before the replacement. The spinner is
            // hidden at the end even when the playlist extra is missing.
            boolean playlistIsPlaying = (activity.audioService != null) &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSameAs(activity.playlist));

            // Repeat and shuffle settings for the new playlist
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.currentPlaylistMode();

            // Get the expanded playlist
            Playlist playList2 = intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
            // Unlike the load path, no save is requested here, because expandPlaylist asks the
            // manager to save after expanding.
            if (playList2 != null) {
                activity.playlist = playList2;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Transfer the currently playing track indexes (if any)
                Radio9513.mergePlaylist(activity, activity.playlist);

                // Update display
                activity.refreshListAdapter(activity.getListView());

                // Update player, if any
                if (playlistIsPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Hide spinner if it is visible
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing
        } else if ("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status name must match a PlaylistStatus constant or valueOf throws. Only
            // ERROR_EXPANDING has an effect: it hides the spinner started by expandPlaylist.
            String statusName = intent.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        // Hide spinner if it is visible
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
