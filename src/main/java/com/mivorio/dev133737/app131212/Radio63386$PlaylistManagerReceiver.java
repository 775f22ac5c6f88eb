/*
 * Applies the playlist manager service's results to the owning activity. A loaded or expanded
 * playlist replaces radio.playlist, has its repeat mode forced to OFF and the activity's current
 * shuffle mode applied, is handed to the audio service through updateServicePlaylist, and is shown
 * by refreshing the list adapter. A failed load starts an expansion instead. Expansion results and
 * expansion errors hide the refresh progress indicator.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the activity and the audio service in response to the playlist
 * managing service.
 */
public class Radio63386$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Controller for the activity
	 */
	final Radio63386 radio;

	/**
	 * Attaches the class to the controlled activity
	 *
	 * @param owner
	 *            Activity to be updated
	 */
	public Radio63386$PlaylistManagerReceiver(final Radio63386 owner) {
		super();
		radio = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action;

		action = intent.getAction();

		if ("com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			boolean replaceQueue;

			// This is decided before radio.playlist is replaced, because it compares the service's
			// queue with the old list. It is true when the service has no playlist or plays the
			// old one, and false when no service is bound.
			replaceQueue = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();
			// A missing playlist extra leaves the activity's playlist and the service untouched.
			Playlist changedPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
			if( changedPlaylist != null) {
				radio.playlist = changedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(mode);

				radio.updateServicePlaylist(radio.playlist);

				radio.refreshListAdapter(radio.getListView());

				// Write the new playlist to the device
				radio.savePlaylist();

				// Switch to new list if the service was playing the
				// previous list.
				if (replaceQueue) {
					// replaceQueue being true already guarantees audioService is not null here.
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				// Update progress display for new playlist
				radio.updateNowPlaying();

				// The blink timer is restarted only when the service is paused on this activity's
				// playlist.
				if( radio.audioService != null && radio.isPlaylistPlaying() &&
						radio.audioService.getState() == PlaybackState.Paused) {
					// Start the timer for the current time display
					if (radio.progressTimer != null) {
						radio.progressTimer.start();
					}
				}
			}
		} else if("com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so a fresh one is built and sent to the manager for
			// expansion.
			radio.expandPlaylist();
		} else if("com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean replaceQueue;

			replaceQueue = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().isSameAs(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();
			Playlist changedPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
			if( changedPlaylist != null) {
				radio.playlist = changedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(mode);

				radio.updateServicePlaylist(radio.playlist);

				radio.refreshListAdapter(radio.getListView());

				// Switch to new list if the service was playing the
				// previous list.
				if (replaceQueue) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}

			// Runs even when the extra is missing, so the spinner never stays up after an
			// expansion finishes.
			radio.hideRefreshProgress();
		} else if("com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update
		} else if("com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errText = intent.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS");
			if( errText != null) {
				// valueOf throws for a name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING has an effect, clearing the spinner that expandPlaylist started.
				PlaylistStatus status = PlaylistStatus.valueOf(errText);
				switch(status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
