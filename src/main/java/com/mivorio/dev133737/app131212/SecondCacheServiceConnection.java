/*
 * Connects Radio9511 to the cache service. On connect it stores the service, marks it bound and
 * requests the activity's own cache file. On disconnect it clears the flag and stops any running
 * load.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection implements ServiceConnection {
    final Radio9511 activity;
    SecondCacheServiceConnection(Radio9511 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestLoad("Radio9511_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // In this class, cacheServiceBound is set by the cache binding: true from connect
        // until disconnect.
        activity.cacheServiceBound = false;
        // The load task is cancelled with interruption allowed and the field is nulled, so no
        // later code finds a cancelled task there.
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            activity.loadTask = null;
        }
    }
}
