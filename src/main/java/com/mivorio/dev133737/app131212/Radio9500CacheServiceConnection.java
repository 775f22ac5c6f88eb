/*
 * On connect, stores the bound cache service in the activity, sets playerReady and asks the
 * service to load Radio9500_cache.dat. On disconnect, it clears playerReady and cancels and drops
 * any running export task.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio9500CacheServiceConnection implements ServiceConnection {
    final Radio9500 radio;

    Radio9500CacheServiceConnection(Radio9500 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.playerReady = true;
        radio.audioCacheService.requestLoad("Radio9500_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.playerReady = false;
        if (radio.exportTask != null) {
            radio.exportTask.cancel(true);
            radio.exportTask = null;
        }
    }

}
