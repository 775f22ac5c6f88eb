/*
 * Ties the cache service's lifetime to the radio screen: connecting takes the service from its
 * binder, marks it bound and asks it to load the cache file, while disconnecting clears the flag
 * and cancels any refresh task.
 */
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
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		radio.cacheService.requestLoad("Radio28355_cache.dat");
	}
	public void onServiceDisconnected(ComponentName name) {
    	radio.cacheServiceBound = false;
		if (radio.refreshTask != null) {
			// cancel(true) may interrupt a running task; the field is then nulled so later null
			// checks see no task.
			radio.refreshTask.cancel(true);
			radio.refreshTask = null;
		}
    }
	RadioConnection(Radio28355 radio) {
		this.radio = radio;
	}
	final Radio28355 radio;
}
