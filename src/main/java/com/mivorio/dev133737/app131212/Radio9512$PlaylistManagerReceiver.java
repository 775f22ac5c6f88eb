/*
 * Applies the replies of the playlist manager service to the Radio9512 screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both install the parcelled playlist on the activity, reset repeat to OFF, keep
 * the current shuffle mode, push the playlist to the audio service and rebuild the list. LOADED
 * also saves it, and EXPANDED also hides the refresh spinner. PLAYLIST_NOT_LOADED starts an
 * expansion, whose answer comes back here as EXPANDED. An ERROR whose status is ERROR_EXPANDING
 * also hides the spinner.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio9512$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio9512 activity;

	public Radio9512$PlaylistManagerReceiver(Radio9512 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// musicRunning is computed before the activity's playlist is replaced, so it compares
			// the service's playlist with the old one. It is true when a service is bound and
			// either holds no playlist or holds one equivalent to the old playlist.
			boolean musicRunning = activity.audioService != null &&
			(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSameAs(activity.playlist));

			RepeatMode savedRepeatMode;
			PlaylistMode savedPlaylistMode;
			// Repeat is reset to OFF on every load. The playlist mode is read through
			// getPlaylistMode while the old playlist is still in place, so shuffle carries over
			// from it, or from the service, or defaults to SEQUENTIAL.
			savedRepeatMode = RepeatMode.OFF;
			savedPlaylistMode = activity.getPlaylistMode();

			Playlist receivedPlaylist =
				(Playlist)intent.getParcelableExtra(
						"com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
			// A broadcast without a playlist extra changes nothing.
			if (receivedPlaylist != null) {
				activity.playlist = receivedPlaylist;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlaylistMode(savedPlaylistMode);
				// syncServicePlaylist carries the service's current index and playback state into
				// the new playlist when the service holds an equivalent list. The setPlaylist and
				// refresh below repeat the handoff only when musicRunning was true.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Saving right after the load writes the reset repeat mode and the carried-over
				// shuffle mode back through the playlist manager.
				activity.savePlaylist();
				if (musicRunning) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateNowPlaying();

				// If the service is paused on this playlist, the repeating timer restarts, as a
				// Paused state broadcast would do.
				if (activity.audioService != null) {
					if (activity.isPlayingThisPlaylist()) {
						if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.progressHelper != null) {
								activity.progressHelper.start();
							}
						}
					}
				}

			}
		} else if ("com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist was loaded, so one is built and sent for expansion; the reply
			// arrives as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean musicRunning = activity.audioService != null &&
			(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSameAs(activity.playlist));

			RepeatMode savedRepeatMode;
			PlaylistMode savedPlaylistMode;
			savedRepeatMode = RepeatMode.OFF;
			savedPlaylistMode = activity.getPlaylistMode();

			Playlist receivedPlaylist =
				(Playlist)intent.getParcelableExtra(
						"com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
			if (receivedPlaylist != null) {
				activity.playlist = receivedPlaylist;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlaylistMode(savedPlaylistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (musicRunning) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

			}
			// The spinner is hidden even when the playlist extra is missing, which ends the
			// refresh that expandPlaylist began.
			activity.hideRefreshIndicator();
		} else if ("com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.broadcast.ERROR".equals(action)) {

			String status = intent.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus playlistStatus;
				try {
					playlistStatus = PlaylistStatus.valueOf(status);
				}
				catch (IllegalArgumentException e) {
					// An unrecognised status name is ignored rather than thrown; only
					// ERROR_EXPANDING has any effect.
					return;
				}
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshIndicator();
					break;

				default:
					break;
				}
			}
		}
	}
}
