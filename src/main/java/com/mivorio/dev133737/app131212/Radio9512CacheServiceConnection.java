/*
 * Tracks the connection to the audio cache service. On connect it stores the service, marks it
 * bound and asks it to load Radio9512_cache.dat. On disconnect it marks the service unbound and
 * cancels any pending task, with interruption.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio9512CacheServiceConnection implements ServiceConnection {
    Radio9512CacheServiceConnection(Radio9512 activity) { radio = activity; }

    @Override public void onServiceConnected(ComponentName componentName, IBinder binder) {
        radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        radio.cacheServiceBound = true;
        radio.cacheService.requestLoad("Radio9512_cache.dat");
    }

    @Override public void onServiceDisconnected(ComponentName componentName) {
        radio.cacheServiceBound = false;
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
        }
    }

    final Radio9512 radio;
}
