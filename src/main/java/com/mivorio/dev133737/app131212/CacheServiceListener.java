/*
 * Relays each cache state change to the AudioCacheService: it broadcasts the change first, then
 * forwards it to the service's listener if that is non-null.
 */
package com.mivorio.dev133737.app131212;

final class CacheServiceListener implements CacheStateListener {
	final AudioCacheService service;

	CacheServiceListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStateChanged(String url, CacheState state) {
		service.broadcastStatusChange(url, state);
		if(service.listener != null) {
			service.listener.onStateChanged(url, state);
		}

	}
}
