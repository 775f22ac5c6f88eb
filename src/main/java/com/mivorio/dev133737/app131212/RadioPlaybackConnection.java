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
final class RadioPlaybackConnection implements ServiceConnection {
	public void onServiceConnected(ComponentName name, IBinder service) {
		con.audioService = (AudioService) ((ServiceBinder) service).getService();
		con.serviceBound = true;
		con.updateNowPlaying();
		if ((con.audioService != null) && con.isPlayingPlaylist() && (con.audioService.getState() == PlaybackState.Paused)) {
			con.positionTicker.start();
		}

		if ((con.playlist == null) || (con.audioService == null)) {
			return;
		}

		Playlist servicePlaylist = con.audioService.getPlaylist();
		// If the service already holds the same items, its playlist instance is adopted so both
		// sides share one object. An empty or missing one means the service is handed the
		// activity's playlist.
		if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
			if (con.playlist.isSameAs(servicePlaylist)) {
				con.playlist = servicePlaylist;
				con.audioService.refresh();
				con.audioService.setAutoPlay(Radio31953.autoPlayEnabled);
				PlaylistAdapter adapter = (PlaylistAdapter) con.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		} else {
			// new service
			con.audioService.setPlaylist(con.playlist);
			con.audioService.refresh();
			con.audioService.setAutoPlay(Radio31953.autoPlayEnabled);
		}

		// Selection restore and updater start happen only on first load, not on every rebind.
		if (con.firstLoad) {
			con.bindService(new Intent(con, AudioCacheService.class), con.radioConnection, Context.BIND_AUTO_CREATE);
			con.refreshListAdapter(con.getListView());
		}
	}
	public void onServiceDisconnected(ComponentName name) {
		con.serviceBound = false;
    }
	RadioPlaybackConnection(Radio31953 con) {
		this.con = con;
	}
	final Radio31953 con;
}
