package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service binding. On connect it requests the cache data file load. On disconnect it stops
 * the cache task.
 */
final class RadioCacheConnection implements ServiceConnection {
	public void onServiceConnected(ComponentName name, IBinder service) {
		con.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		con.audioServiceActive = true;
		con.audioCacheService.requestLoad("Radio31953_cache.dat");
	}
	public void onServiceDisconnected(ComponentName name) {
    	con.audioServiceActive = false;
		if (con.refreshTask != null) {
			con.refreshTask.cancel(true);
			con.refreshTask = null;
		}
    }
	RadioCacheConnection(Radio31953 con) {
		this.con = con;
	}
	final Radio31953 con;
}
