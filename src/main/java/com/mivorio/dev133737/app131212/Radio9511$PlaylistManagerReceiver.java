/*
 * Applies the results of the playlist manager service to the Radio9511 screen. A loaded or
 * expanded playlist replaces the activity's playlist and gets repeat off plus the current playlist
 * mode. It is then applied through Radio9511.applyPlaylist and handed to the list adapter. When
 * the service has no playlist or already plays the same one, it is also set on the audio service.
 * A not-loaded result starts an expansion whose result comes back here as PLAYLIST_EXPANDED, and
 * an expansion error only hides the refresh spinner.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio9511$PlaylistManagerReceiver extends BroadcastReceiver 
{
	final Radio9511 activity;

	public Radio9511$PlaylistManagerReceiver(final Radio9511 activity) 
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Playlist playlist = null;
		boolean initPlaylist = false;
		String action = intent.getAction();
		if ("com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			RepeatMode repeatMode;
			PlaylistMode playlistMode;
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the previous activity playlist. With no bound service it is false, and the
			// later service calls are skipped.
			initPlaylist = (activity.audioService != null && 
				(activity.audioService.getPlaylist() == null || 
				activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			repeatMode = RepeatMode.OFF;
			playlistMode = activity.getPlaylistMode();
			// A missing playlist extra leaves the activity's playlist, list and service untouched.
			playlist = intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
			if (playlist != null)
			{
				activity.playlist = playlist;
				// Apply the repeat and playlist modes.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				// Apply UI updates.
				Radio9511.applyPlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Only the loaded branch saves here. The expand request built in expandPlaylist
				// already asks the manager to save after expanding.
				activity.savePlaylist();

				// Apply audio updates.
				if (initPlaylist)
				{
			    	activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updatePlaybackUi();
				// A paused service restarts the repeating indicator timer, as a Paused state
				// broadcast would.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
					activity.audioService.getState() == PlaybackState.Paused)
				{
					if (activity.loadingIndicator != null)
					{
						activity.loadingIndicator.start();
					}
				}
			}
		}
		else if ("com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
    		// When no saved playlist was usable, the playlist is rebuilt from resources through
    		// the manager, and expandPlaylist shows the refresh progress meanwhile.
    		activity.expandPlaylist();
		}
		else if ("com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			RepeatMode repeatMode;
			PlaylistMode playlistMode;
			initPlaylist = (activity.audioService != null && 
				(activity.audioService.getPlaylist() == null || 
				activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			repeatMode = RepeatMode.OFF;
			playlistMode = activity.getPlaylistMode();
			playlist = intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio9511.applyPlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());

				// Hand the expanded playlist to the audio service.
				if (initPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when the extra was missing, so the refresh spinner never outlives the
			// request.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String savedMsg = intent.getStringExtra(
				"com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS");
			if (savedMsg != null)
			{
				// valueOf throws for a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING changes the screen.
				PlaylistStatus status = PlaylistStatus.valueOf(savedMsg);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;

				default:
					// Ignore.
					break;
				}
			}
		}
	}
}
