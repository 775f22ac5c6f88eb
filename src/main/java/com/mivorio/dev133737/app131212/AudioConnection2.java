/*
 * Does the same job as AudioConnection for Radio28355 screens. It stores the service, updates the
 * now-playing view and starts the position ticker when the activity's playlist is the one paused
 * in the service. It then returns early if either the playlist or the service is missing. After
 * the playlists are reconciled, a first load binds the cache service through radioConnection and
 * refreshes the list.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the playback service and reconciles the activity's playlist with the service's
 * playlist.
 */
final class AudioConnection2 implements ServiceConnection {
	public void onServiceConnected(ComponentName name, IBinder service) {
		// A binder that is not a ServiceBinder makes this cast throw ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceConnected = true;
		radio.updateNowPlaying();
		if ((radio.audioService != null) && radio.isPlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
			radio.positionTicker.start();
		}

		if ((radio.playlist == null) || (radio.audioService == null)) {
			return;
		}

		Playlist servicePlaylist = radio.audioService.getPlaylist();
		// If the service already holds the same playlist, its instance is adopted so both sides
		// share one object. An empty or missing one means the service is handed the activity's
		// playlist.
		if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
			// A different non-empty playlist in the service is left alone, and the activity keeps
			// its own.
			if (radio.playlist.isSameAs(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				radio.audioService.refresh();
				// The autoplay setting is read from a static flag on Radio28355.
				radio.audioService.setAutoPlay(Radio28355.autoPlayEnabled);
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		} else {
			// new service
			radio.audioService.setPlaylist(radio.playlist);
			radio.audioService.refresh();
			radio.audioService.setAutoPlay(Radio28355.autoPlayEnabled);
		}

		// On first load the cache service is started, then the one-time autoplay.
		if (radio.firstLoad) {
			radio.bindService(new Intent(radio, AudioCacheService.class), radio.radioConnection, Context.BIND_AUTO_CREATE);
			radio.refreshListAdapter(radio.getListView());
		}
	}
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; radio.audioService is not set to null.
		radio.serviceConnected = false;
    }
	AudioConnection2(Radio28355 radio) {
		this.radio = radio;
	}
	final Radio28355 radio;
}
