/*
 * Connects a Radio1031 to the audio cache service. On connect it stores the service, marks it
 * bound and asks it to load the activity's cache file; on disconnect it clears the bound flag and
 * stops any pending show-info task. The radio's fields are written directly, so they are the
 * activity's view of the connection.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio cache service.
 */
final class CacheConnection implements ServiceConnection {
    final Radio1031 radio;

    CacheConnection(Radio1031 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName _name, IBinder _binder) {
        // The binder must be a ServiceBinder, or this cast throws.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) _binder).getService();
        // The service field is filled before the flag is set and before requestLoad, so code that
        // sees cacheServiceBound true finds the service already stored.
        radio.cacheServiceBound = true;
        // Each radio activity loads its own cache file, so their cache states do not mix.
        radio.audioCacheService.requestLoad("Radio1031_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName _name) {
        // cacheBound is true only while the cache service is connected.
        radio.cacheServiceBound = false;
        if (radio.showInfoTask != null) {
            // cancel(true) may interrupt the task if it is running. The field is cleared so no
            // later code cancels or reuses it.
            radio.showInfoTask.cancel(true);
            radio.showInfoTask = null;
        }
    }
}
