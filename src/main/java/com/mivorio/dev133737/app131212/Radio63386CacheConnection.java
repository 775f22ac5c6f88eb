/*
 * Stores the cache service when binding completes, marks a restore as pending and asks the service
 * to load this screen's cache file; on disconnection it clears that mark and cancels any running
 * expand task.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio cache service.
 */
final class Radio63386CacheConnection implements ServiceConnection {
    final Radio63386 radio;

    Radio63386CacheConnection(Radio63386 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName _name, IBinder _binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) _binder).getService();
        radio.pendingRestore = true;
        radio.audioCacheService.requestLoad("Radio63386_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName _name) {
        radio.pendingRestore = false;
        if (radio.expandTask != null) {
            radio.expandTask.cancel(true);
            // The reference is dropped after cancelling so no finished or cancelled task stays
            // attached to the activity.
            radio.expandTask = null;
        }
    }
}
