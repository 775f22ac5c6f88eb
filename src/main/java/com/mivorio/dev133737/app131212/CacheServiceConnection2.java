/*
 * On connection, hands the bound AudioCacheService to the Radio9513 activity and asks it to load
 * the cache file; on disconnection, cancels and drops any running cache cleanup task.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Radio9513 radio;

    CacheServiceConnection2(Radio9513 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cacheServiceBound = true;
        // Loading is requested only after the service reference and the bound flag are set on the
        // activity.
        this.radio.audioCacheService.requestLoad("Radio9513_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        if (this.radio.cacheCleanupTask != null) {
            // cancel(true) also allows interrupting a doInBackground that is already running.
            this.radio.cacheCleanupTask.cancel(true);
            this.radio.cacheCleanupTask = null;
        }
    }
}
