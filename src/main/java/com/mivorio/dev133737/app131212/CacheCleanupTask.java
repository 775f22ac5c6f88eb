/*
 * Runs a background pass over the playlist that brings the audio cache service in line with
 * storage and playback. Entries whose cached file can't be read are marked uncached, queued
 * entries are downloaded, and playing states follow the audio service. doInBackground returns
 * whether anything changed, and onPostExecute then refreshes the list adapter on the UI thread.
 * The radio field must be set before execute, and the loops stop early once the task is cancelled.
 */
package com.mivorio.dev133737.app131212;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCleanupTask extends AsyncTask {
    /**
     * Must be assigned before execute, since doInBackground reads its playlist and services and
     * onPostExecute reads its list adapter.
     */
    Radio9513 radio;

    CacheCleanupTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dataChanged;
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Storage is checked once per run, and each item in the loop reuses these two flags.
            boolean cacheReadOk = FileUtils.isExternalStorageReadable();
            boolean cacheWriteOk = FileUtils.isExternalStorageWritable();
            if (this.radio.audioService != null) {
                boolean sameList = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
                // The current item only counts when the activity's playlist matches the one the
                // service plays; otherwise items are compared with AudioItem.empty().
                AudioItem currentItem = sameList ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.radio.playlist.size();
                dataChanged = false;
                for (int itemIdx = 0; itemIdx < itemCount && !isCancelled(); itemIdx++) {
                    AudioItem item = this.radio.playlist.getItem(itemIdx);
                    if (item != null) {
                        String itemKey = item.getUri();
                        boolean current = item.isSameAs(currentItem);
                        if (this.radio.audioCacheService.isCached(itemKey)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(itemKey);
                            // Cached entries whose file can no longer be read are marked uncached.
                            if (cacheItem.isCached() && (!cacheReadOk || !this.radio.isTrackCached(itemKey))) {
                                this.radio.audioCacheService.setCached(itemKey, false);
                                dataChanged = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued entry is downloaded only when storage is writable and the
                            // item is cacheable and not local; when storage isn't writable, a
                            // QUEUED entry falls through to the else-if and stays unchanged.
                            if (cacheWriteOk && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSourceType().isLocal()) {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!sameList || !current)) {
                                this.radio.audioCacheService.setState(itemKey, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }
                        // This runs whether or not the item is in the cache: STREAMING or PLAYING
                        // while playing, PAUSED while paused, and no change when stopped.
                        if (sameList && current) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setState(itemKey, CacheState.STREAMING);
                                    dataChanged = true;
                                } else {
                                    this.radio.audioCacheService.setState(itemKey, CacheState.PLAYING);
                                    dataChanged = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setState(itemKey, CacheState.PAUSED);
                                dataChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the unreadable-file check runs and playback
                // states are left untouched.
                int itemCount = this.radio.playlist.size();
                dataChanged = false;
                for (int itemIdx = 0; itemIdx < itemCount && !isCancelled(); itemIdx++) {
                    AudioItem item = this.radio.playlist.getItem(itemIdx);
                    if (item != null) {
                        String itemKey = item.getUri();
                        if (this.radio.audioCacheService.isCached(itemKey) && this.radio.audioCacheService.getItem(itemKey).isCached() && (!cacheReadOk || !this.radio.isTrackCached(itemKey))) {
                            this.radio.audioCacheService.setCached(itemKey, false);
                            dataChanged = true;
                        }
                    }
                }
            }
        } else {
            dataChanged = false;
        }
        return Boolean.valueOf(dataChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dataChanged = (Boolean) result;
        // A cancelled task or unchanged data skips the adapter refresh.
        if (!isCancelled() && dataChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
