/*
 * Binds the radio screen to the audio cache service: connecting stores the service, marks it
 * active and requests a cache load, while disconnecting clears the flag and cancels any pending
 * refresh task.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection {
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder; any other binder throws ClassCastException here.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.audioServiceActive = true;
		radio.audioCacheService.requestLoad("Radio31953_cache.dat");
	}
	public void onServiceDisconnected(ComponentName name) {
    	radio.audioServiceActive = false;
		if (radio.refreshTask != null) {
			radio.refreshTask.cancel(true);
			radio.refreshTask = null;
		}
    }
	RadioCacheConnection(Radio31953 radio) {
		this.radio = radio;
	}
	final Radio31953 radio;
}
