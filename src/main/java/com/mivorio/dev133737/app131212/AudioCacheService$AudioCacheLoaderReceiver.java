/*
 * Applies the results a cache loader reports by broadcast to the shared load state of its
 * AudioCacheService. A result counts only when its file name extra matches the service's
 * pendingLoadFileName, so results for a file no longer awaited are dropped. Every accepted result
 * clears loading and pendingLoadFileName. A successful load also replaces the service's cache with
 * the parcelled map and records which file it came from.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if("com.mivorio.dev133737.app131212.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String sFileName = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FILENAME");
			// The null check comes first so equals runs on a present name; while
			// pendingLoadFileName is empty, no non-empty name can match.
			if(sFileName != null && sFileName.equals(this.service.pendingLoadFileName)) {
				this.service.loadedFileName = sFileName;
				this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev133737.app131212.extra.AUDIO_CACHE");
				
				// Emptying the queued name here keeps the saver receiver from starting a second
				// load of the file that just arrived.
				if(sFileName.equals(this.service.queuedLoadFileName)) {
					this.service.queuedLoadFileName = "";
				}

				// The loaded map replaces the one set up in onCreate, so a listener has to be
				// attached to it again; without this the new map's changes would reach no listener
				// of the service.
				this.service.cache.addListener(new CacheReceiverListener(this));
				this.service.broadcastLoaded(sFileName);
				this.service.loading = false;
				this.service.pendingLoadFileName = "";
			}
		}
		else if("com.mivorio.dev133737.app131212.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String sFileName = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FILENAME");
			if(sFileName != null && sFileName.equals(this.service.pendingLoadFileName)) {
				this.service.broadcastCancelled(sFileName);
				this.service.loading = false;
				this.service.pendingLoadFileName = "";
			}
		}
		else if("com.mivorio.dev133737.app131212.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String sFileName = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FILENAME");
			if(sFileName != null && sFileName.equals(this.service.pendingLoadFileName)) {
				this.service.broadcastError();
				this.service.loading = false;
				this.service.pendingLoadFileName = "";
			}
		}
	}
}
