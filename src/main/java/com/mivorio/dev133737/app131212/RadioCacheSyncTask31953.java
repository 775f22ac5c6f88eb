/*
 * Runs in the background, bringing the audio cache service's per-track records in line with files
 * on external storage and with the playback service's state, and redraws the list on the UI thread
 * when something changed. doInBackground returns a Boolean that onPostExecute reads to decide
 * whether to call notifyDataSetChanged.
 */
package com.mivorio.dev133737.app131212;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask31953 extends AsyncTask<Object, Object, Object> {
	@Override
	protected Object doInBackground(Object... params) {
		boolean updated = false;

		// Missing playlist or cache service means no work, and the result is false.
		if ((radio.playlist == null) || (radio.audioCacheService == null)) {
			return Boolean.valueOf(updated);
		}

		boolean extRead = FileUtils.isExternalStorageReadable();
		boolean extWrite = FileUtils.isExternalStorageWritable();
		
		if (radio.audioService != null) {
			boolean inPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
			// If the service holds a different playlist, an empty item stands in so that no track
			// is treated as current.
			AudioItem current = (inPlaylist) ? radio.audioService.getCurrentItem() : AudioItem.empty();
			int count = radio.playlist.size();
			for (int i = 0; (i < count) && (!this.isCancelled()); i++) {
				AudioItem item = radio.playlist.getItem(i);
				if (item != null) {
					String key = item.getUri();
					boolean isCurrent = item.isSameAs(current);

					if (radio.audioCacheService.isCached(key)) {
						CacheItem cache = radio.audioCacheService.getItem(key);
						// Clears the cached flag when storage can't be read or the track file is
						// not found by isTrackCached.
						if ((cache.isCached()) && !((extRead) && (radio.isTrackCached(key)))) {
							radio.audioCacheService.setCached(key, false);
							updated = true;
						}
						
						CacheState state = cache.getState();
						// A queued record triggers a download only with writable storage, for a
						// cacheable item from a non-local source.
						if ((extWrite) && (state == CacheState.QUEUED)) {
							if ((item.isCacheable()) && !item.getSourceType().isLocal()) {
								radio.audioCacheService.download(item.getUri(), false, false);
							}
						} else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
							// Only the current track may stay playing or streaming; any other such
							// record becomes stopped.
							if (!inPlaylist || !isCurrent) {
								radio.audioCacheService.setState(key, CacheState.STOPPED);
								updated = true;
							}
						}
					}

					if (inPlaylist && isCurrent) {
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setState(key, CacheState.STREAMING);
								updated = true;
							} else {
								radio.audioCacheService.setState(key, CacheState.PLAYING);
								updated = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setState(key, CacheState.PAUSED);
							updated = true;
						}
					}
				}
			}
		} else {
			// With no audio service bound, only stale cached flags are cleared; states are not
			// touched.
			int count = radio.playlist.size();
			for (int i = 0; (i < count) && (!this.isCancelled()); i++) {
				AudioItem item = radio.playlist.getItem(i);
				if (item != null) {
					String key = item.getUri();

					if (radio.audioCacheService.isCached(key)) {
						CacheItem cache = radio.audioCacheService.getItem(key);
						if ((cache.isCached()) && !((extRead) && (radio.isTrackCached(key)))) {
							radio.audioCacheService.setCached(key, false);
							updated = true;
						}
					}
				}
			}
		}

		return Boolean.valueOf(updated);
	}
	@Override
	protected void onPostExecute(Object result) {
		Boolean updated = (Boolean) result;
		// No redraw if the task was cancelled or no record changed.
		if ((!isCancelled()) && updated) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	protected void onCancelled() {
	}
	Radio31953 radio;
}
