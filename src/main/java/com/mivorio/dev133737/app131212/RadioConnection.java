package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service binding. On connect it requests the cache data file load. On disconnect it stops
 * the cache task.
 */
final class RadioConnection implements ServiceConnection {
	public void onServiceConnected(ComponentName name, IBinder service) {
		con.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		con.cacheServiceBound = true;
		con.cacheService.requestLoad("Radio28355_cache.dat");
	}
	public void onServiceDisconnected(ComponentName name) {
    	con.cacheServiceBound = false;
		if (con.refreshTask != null) {
			con.refreshTask.cancel(true);
			con.refreshTask = null;
		}
    }
	RadioConnection(Radio28355 con) {
		this.con = con;
	}
	final Radio28355 con;
}
