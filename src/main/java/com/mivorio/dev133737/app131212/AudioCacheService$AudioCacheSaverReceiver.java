/*
 * Handles the results a cache saver reports by broadcast. A result counts only when its file name
 * matches the service's pendingSaveFileName, and each of the three outcomes clears the saving
 * state. After that, if requestLoad queued a different file while the current cache was being
 * written, the load of that file is started through startLoad. This completes the save-then-load
 * switch that requestLoad begins.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if("com.mivorio.dev133737.app131212.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String sFileName = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FILENAME");
			if(sFileName != null && sFileName.equals(this.service.pendingSaveFileName)) {
				this.service.broadcastSaved(sFileName);
				this.service.saving = false;
				this.service.pendingSaveFileName = "";
				
				// The queued load runs whether the save succeeded, was cancelled or failed.
				// Example: with "a.dat" loaded, requestLoad("b.dat") queues b and saves a; when
				// SAVED arrives for "a.dat", startLoad("b.dat") runs and the queue is emptied.
				if(this.service.queuedLoadFileName != null 
						&& this.service.queuedLoadFileName.length() > 0) {
					this.service.startLoad(this.service.queuedLoadFileName);
					// startLoad already empties the queue when it accepts the name. This line also
					// empties it when startLoad refuses the name, for example because that file is
					// already the pending load.
					this.service.queuedLoadFileName = "";
				}
			}
		}
		else if("com.mivorio.dev133737.app131212.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String sFileName = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FILENAME");
			if(sFileName != null && sFileName.equals(this.service.pendingSaveFileName)) {
				this.service.broadcastCancelled(sFileName);
				this.service.saving = false;
				this.service.pendingSaveFileName = "";
				
				if(this.service.queuedLoadFileName != null 
						&& this.service.queuedLoadFileName.length() > 0) {
					this.service.startLoad(this.service.queuedLoadFileName);
					this.service.queuedLoadFileName = "";
				}
			}
		}
		else if("com.mivorio.dev133737.app131212.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String sFileName = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FILENAME");
			if(sFileName != null && sFileName.equals(this.service.pendingSaveFileName)) {
				this.service.broadcastError();
				this.service.saving = false;
				this.service.pendingSaveFileName = "";
				
				if(this.service.queuedLoadFileName != null 
						&& this.service.queuedLoadFileName.length() > 0) {
					this.service.startLoad(this.service.queuedLoadFileName);
					this.service.queuedLoadFileName = "";
				}
			}
		}
	}
}
