/*
 * Runs in the background to bring the cache service's records for the playlist items in line with
 * the stored files and the audio service's playback state, keyed by each item's URI. A record
 * marked cached is unmarked when storage is unreadable or the activity no longer finds the file.
 * With an audio service, queued items may start downloading, stale playing or streaming states are
 * reset to stopped, and the current item gets its live state. The task returns whether any record
 * changed, and only then is the list adapter redrawn.
 */
package com.mivorio.dev133737.app131212;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache states of the playlist items in line with the stored files
 * and the playback state; refreshes the list if anything changed.
 */
final class Radio63386CacheRefreshTask extends AsyncTask {
    Radio63386 radio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Storage readability and writability are read once before the loop, so every item is
            // judged against the same snapshot.
            boolean readable = FileUtils.isExternalStorageReadable();
            boolean writable = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                // When the service plays another playlist, an empty item stands in for the current
                // one, and playingThisPlaylist being false already keeps the live-state updates
                // below from running.
                boolean playingThisPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if (playingThisPlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = radio.playlist.size();
                int index = 0;
                changed = false;
                // isCancelled is checked before each item, so a cancelled refresh stops partway
                // and changed covers only the items handled so far.
                for (; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (radio.audioCacheService.isCached(id)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            // cached file is gone or storage is not readable
                            if (cacheItem.isCached() && (!readable || !radio.isCached(id))) {
                                radio.audioCacheService.setCached(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item is downloaded only when storage is writable and the
                            // item is cacheable and not from a local source; this branch leaves
                            // changed as it is.
                            if (writable && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSourceType().isLocal())
                                    radio.audioCacheService.download(item.getUri(), false, false);
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!playingThisPlaylist || !isCurrent)) {
                                radio.audioCacheService.setState(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The live state is set on every pass while playing or paused, so changed
                        // becomes true even if the state was already right; a stopped current item
                        // keeps its state.
                        if (playingThisPlaylist && isCurrent)
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setState(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(id, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }

            } else {
                // Without an audio service, only stale cached flags are corrected and playback
                // states are left untouched.
                int count = radio.playlist.size();
                int index = 0;
                changed = false;
                while (index < count && !isCancelled()) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String id = item.getUri();
                        if (radio.audioCacheService.isCached(id)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            if (cacheItem.isCached() && (!readable || !radio.isCached(id))) {
                                radio.audioCacheService.setCached(id, false);
                                changed = true;
                            }
                        }
                    }
                    index++;
                }
            }
        } else {
            // With no playlist or no cache service there is nothing to check, so the list is not
            // redrawn.
            changed = false;
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object _result) {
        Boolean changed = (Boolean) _result;
        // A cancelled task skips the redraw even if some records were already changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
