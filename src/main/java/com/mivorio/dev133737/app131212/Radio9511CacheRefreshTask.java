/*
 * Reconciles the cache records of the activity's playlist with external storage and the playback
 * service, off the UI thread. doInBackground walks each non-null item, clears the cached flag of
 * files that can no longer be read, and restarts queued downloads. It also moves play states among
 * STOPPED, PLAYING, STREAMING and PAUSED, and returns whether any record changed. onPostExecute
 * runs on the UI thread and refreshes the list adapter only when something changed and the task
 * was not cancelled. The radio field must be assigned before execute, because doInBackground
 * dereferences it at once.
 */
package com.mivorio.dev133737.app131212;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio9511CacheRefreshTask extends AsyncTask {
    @Override protected Object doInBackground(Object[] unused) {
        // Any record update below sets this. It is returned boxed so that onPostExecute can skip
        // the adapter refresh when nothing changed.
        boolean dataChanged = false;
        // Without a playlist or a bound cache service, nothing is checked and false is returned.
        if(radio.playlist != null && radio.audioCacheService != null) {
            // Storage state is sampled once per run, so a change during the loop is only seen on
            // the next run.
            boolean externalReadable = FileUtils.isExternalStorageReadable();
            boolean externalWritable = FileUtils.isExternalStorageWritable();
            if(radio.audioService != null) {
                Playlist list = radio.audioService.getPlaylist();
                // Live play state is applied only when the service holds this same playlist.
                // Otherwise current is AudioItem.empty().
                boolean playlistIsCurrent = radio.playlist.isSameAs(list);
                AudioItem current = (playlistIsCurrent
                    ? radio.audioService.getCurrentItem()
                    : AudioItem.empty());
                int size = radio.playlist.size();
                for(int i = 0; i < size; ++i) {
                    // The task checks for cancellation once per item, so it can stop part way
                    // through. Any records it already changed stay changed.
                    if(isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if(item == null) {
                        continue;
                    }
                    // The item URI is the cache key for every service call.
                    String hash = item.getUri();
                    boolean isCurrent = item.isSameAs(current);
                    if(radio.audioCacheService.isCached(hash)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(hash);
                        // A record marked cached is cleared when external storage is unreadable or
                        // isTrackCached does not find the track.
                        if(cacheItem.isCached() && !(externalReadable && radio.isTrackCached(hash))) {
                            radio.audioCacheService.setCached(hash, false);
                            dataChanged = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A queued entry is downloaded only when storage is writable, the item is
                        // cacheable and its source is not local.
                        if(externalWritable && state == CacheState.QUEUED) {
                            if(item.isCacheable() && !item.getSourceType().isLocal()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistIsCurrent || !isCurrent)) {
                            // A record left PLAYING or STREAMING for an item that is not the
                            // service's current one is reset to STOPPED.
                            radio.audioCacheService.setState(hash, CacheState.STOPPED);
                            dataChanged = true;
                        }
                    }
                    // The current item's record takes the service's live state. When the service
                    // is neither playing nor paused, the record keeps its existing state.
                    if(playlistIsCurrent && isCurrent) {
                        if(radio.audioService.isPlaying()) {
                            if(radio.audioService.isStreaming()) {
                                radio.audioCacheService.setState(hash, CacheState.STREAMING);
                                dataChanged = true;
                            } else {
                                radio.audioCacheService.setState(hash, CacheState.PLAYING);
                                dataChanged = true;
                            }
                        } else if(radio.audioService.isPaused()) {
                            radio.audioCacheService.setState(hash, CacheState.PAUSED);
                            dataChanged = true;
                        }
                    }
                }
            } else {
                // Without the playback service, only the cached flags are checked and play states
                // are left alone.
                int size = radio.playlist.size();
                for(int i = 0; i < size; ++i) {
                    if(isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if(item == null) {
                        continue;
                    }
                    String hash = item.getUri();
                    if(radio.audioCacheService.isCached(hash)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(hash);
                        if(cacheItem.isCached() && !(externalReadable && radio.isTrackCached(hash))) {
                            radio.audioCacheService.setCached(hash, false);
                            dataChanged = true;
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(dataChanged);
    }

    @Override protected void onCancelled() {
    }

    @Override protected void onPostExecute(Object result) {
        Boolean dataChanged = (Boolean)result;
        // A cancelled task never refreshes the list, even if records changed. result is never
        // null, because doInBackground always returns Boolean.valueOf.
        if(!isCancelled()) {
            if(dataChanged) {
                // If there is no adapter, the refresh is skipped.
                BaseAdapter arrayAdapter = (BaseAdapter) radio.getListAdapter();
                if (arrayAdapter != null) {
                    arrayAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Owning activity, assigned by the caller; the task reads its playlist, services and adapter.
     */
    Radio9511 radio;
}
