/*
 * Service connection that hands the bound AudioCacheService to an AudioService: on connect it
 * unwraps the binder and sets the bound flag, and on disconnect it clears both.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {
    final AudioService service;

    AudioCacheConnection(AudioService service) {
      this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast assumes a ServiceBinder; any other binder type throws ClassCastException.
      this.service.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
      this.service.cacheServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      this.service.cacheServiceBound = false;
      this.service.cacheService = null;
    }
}
