/*
 * Cache state listener reached through an AudioCacheService$AudioCacheLoaderReceiver: each change
 * is first broadcast by that receiver's service, then passed to the service's own listener when
 * one is set.
 */
package com.mivorio.dev133737.app131212;

final class CacheReceiverListener implements CacheStateListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    CacheReceiverListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
      this.receiver = receiver;
    }

    @Override
    public void onStateChanged(String url, CacheState state) {
      this.receiver.service.broadcastStatusChange(url, state);
      if(this.receiver.service.listener != null) {
        this.receiver.service.listener.onStateChanged(url, state);
      }

    }
}
