/*
 * Handles the playlist manager's broadcasts for Radio31953. LOADED and EXPANDED both install the
 * carried playlist with repeat OFF and the activity's playlist mode, pass it to the service
 * through applyPlaylistToService and redraw the list. LOADED also saves it and refreshes the
 * now-playing display, while EXPANDED always ends the refresh progress. NOT_LOADED starts an
 * expansion, whose EXPANDED broadcast closes the cycle.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists loaded or expanded by Radio31953_PlaylistManager, and ends the refresh
 * progress.
 */
public class Radio31953$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Radio31953 activity;

    public Radio31953$PlaylistManagerReceiver(Radio31953 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before the activity's playlist is replaced, because afterwards the
            // comparison would use the new list.
            final boolean wasPlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist	playlist = (Playlist)intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {

                activity.playlist = playlist;
                // The loaded playlist gets repeat mode OFF and the activity's playlist mode,
                // whatever modes it was saved with.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // When the service plays a different playlist, applyPlaylistToService leaves it
                // alone. Otherwise it hands over the new list with the playing track still
                // selected.
                activity.applyPlaylistToService(activity.playlist);

                // refreshListAdapter also restores the saved scroll point and, on a first load
                // with a bound service, starts track 0.
                activity.refreshListAdapter(activity.getListView());
                // The loaded playlist is written back under the same file name.
                activity.savePlaylist();

                // wasPlayer is also true when the service held no playlist at all, so an idle
                // service is given the loaded list here. A service that was playing another
                // playlist is not.
                if (wasPlayer) {

                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlaying();

                // Only a paused service that holds this playlist restarts the position ticker,
                // which matches what a Paused state broadcast does.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.positionTicker != null)
                        activity.positionTicker.start();
                }
            }
        }
        else if ("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A missing or too old saved playlist triggers expansion, which ends with
            // PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Same rule as for LOADED: taken before activity.playlist is replaced, and also true
            // for a service with no playlist.
            final boolean wasPlayer = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist	playlist = (Playlist)intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {

                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.applyPlaylistToService(activity.playlist);

                // Unlike the LOADED branch, neither savePlaylist nor updateNowPlaying follows. The
                // expand request already asked the manager to save the result.
                activity.refreshListAdapter(activity.getListView());

                if (wasPlayer) {

                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Progress ends even when the broadcast carries no playlist.
            activity.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED is excluded first, so only ERROR reads the STATUS extra; a missing
            // extra changes nothing.
            String statusName = intent.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS");

            if (statusName != null) {

                PlaylistStatus status;
                try {
                    // An unknown status name is ignored.
                    status = PlaylistStatus.valueOf(statusName);
                } catch (IllegalArgumentException e) {
                    return;
                }

                // Only ERROR_EXPANDING needs handling here: it ends the refresh progress.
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
