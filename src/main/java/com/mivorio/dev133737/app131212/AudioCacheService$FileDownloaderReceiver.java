/*
 * Copies download events from a file downloader into the service's cache and sends them on under
 * the AudioCache actions. An event counts only when its source URI is non-empty and the cache
 * already reports that URI through isCached, so events for unknown entries are ignored.
 * DOWNLOADING and DOWNLOADED update the state and notify listeners. CANCELLED only updates the
 * state. ERROR updates the state and then sends either a file error or a generic error.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if("com.mivorio.dev133737.app131212.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String sURL = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FROM_URI");
			// service.cache is read without a null check. onDestroy unregisters this receiver
			// before it sets cache to null.
			if(sURL != null && sURL.length() > 0 && this.service.cache.isCached(sURL)) {
				String sFilePath = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.TO_PATH");

				this.service.cache.setState(sURL, CacheState.DOWNLOADING);

				this.service.broadcastDownloading(sURL, sFilePath);
			}
		}
		// A new if chain starts here instead of continuing the one above. The actions differ, so
		// at most one branch still runs for any intent.
		if("com.mivorio.dev133737.app131212.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String sURL = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FROM_URI");
			if(sURL != null && sURL.length() > 0 && this.service.cache.isCached(sURL)) {
				String sFilePath = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.TO_PATH");

				// The entry is marked cached before its state becomes DOWNLOADED, so any listener
				// that reacts to the state change already sees it as cached.
				this.service.cache.setCached(sURL, true);
				this.service.cache.setState(sURL, CacheState.DOWNLOADED);
				
				// Autoplay is false when the downloader leaves the extra out, and it is passed
				// unchanged to the DOWNLOADED broadcast.
				boolean bAutoPlay = intent.getBooleanExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", false);
				this.service.broadcastDownloaded(sURL, sFilePath, bAutoPlay);
			}
		}
		else if("com.mivorio.dev133737.app131212.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String sURL = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FROM_URI");
			if(sURL != null && sURL.length() > 0 && this.service.cache.isCached(sURL)) {
				this.service.cache.setState(sURL, CacheState.CANCELLED);
			}
		}
		else if("com.mivorio.dev133737.app131212.FileDownloader.broadcast.ERROR".equals(action)) {
			String sURL = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FROM_URI");
			if(sURL != null && sURL.length() > 0 && this.service.cache.isCached(sURL)) {
				this.service.cache.setState(sURL, CacheState.ERROR);
				
				String sErrorMessage = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.ERROR_MESSAGE");
				// A non-empty message goes out through broadcastFileError in the FILE extra, not
				// as ERROR_MESSAGE. A missing or empty message falls back to broadcastError.
				if(sErrorMessage != null && sErrorMessage.length() > 0) {
					this.service.broadcastFileError(sErrorMessage);
				}
				else {
					this.service.broadcastError();
				}
			}
		}
	}
}
