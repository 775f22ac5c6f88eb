/*
 * Connects Radio9505 to the cache service. On connect it stores the service, sets
 * cacheServiceBound and asks the service to load the activity's cache file. On disconnect it
 * clears the flag and stops any running playlist load.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Radio9505 activity;
    CacheServiceConnection(Radio9505 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestLoad("Radio9505_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        if (activity.playlistLoadTask != null) {
            // Cancelling with true lets the running task be interrupted, and nulling the field
            // keeps later code from reusing a cancelled task.
            activity.playlistLoadTask.cancel(true);
            activity.playlistLoadTask = null;
        }
    }
}
