/*
 * Brings each playlist item's cache record into line with storage and with the playback service,
 * off the UI thread. doInBackground reads the activity's playlist, audioCacheService and
 * audioService, and returns a Boolean that says whether any record was written. onPostExecute uses
 * that Boolean to refresh the list adapter. Without a playback service only the stored-file check
 * runs. With one, queued items are sent to the download queue again and play states are rewritten
 * to match the current item.
 */
package com.mivorio.dev133737.app131212;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
    /**
     * No constructor sets this field, so it must be assigned before execute. Otherwise the first
     * read of activity.playlist throws NullPointerException.
     */
    Radio9505 activity;
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service nothing is checked and false is returned, so the
        // list is not refreshed.
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Storage readability and writability are read once per run, not once per item.
            boolean externallyReadable = FileUtils.isExternalStorageReadable();
            boolean externallyWritable = FileUtils.isExternalStorageWritable();
            if (activity.audioService != null) {
                // The current item is looked up only when the service is playing this same
                // playlist. Otherwise every item is compared with AudioItem.empty().
                boolean isPlaylistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentItem = isPlaylistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                changed = false;
                // Once the task is cancelled the loop stops at the next item, and cache changes
                // already written stay as they are.
                for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (activity.audioCacheService.isCached(path)) {
                            boolean isCached;
                            CacheItem data = activity.audioCacheService.getItem(path);
                            if (data.isCached()) {
                                // Has a flag set that the file is locally stored; make sure it actually is for real.
                                isCached = externallyReadable && activity.isTrackCached(path);
                                if (!isCached) {
                                    activity.audioCacheService.setCached(path, false);
                                    changed = true;
                                }
                            }
                            CacheState state = data.getState();
                            // A queued item is sent again only when storage is writable, the item
                            // is cacheable and its source type is not local.
                            if (externallyWritable && state == com.mivorio.dev133737.app131212.CacheState.QUEUED) {
                                // Make sure that it's in the download queue
                                if (item.isCacheable()) {
                                    if (!item.getSourceType().isLocal()) {
                                        activity.audioCacheService.download(item.getUri(), false, false);
                                    }
                                }

                            } else if (state == com.mivorio.dev133737.app131212.CacheState.PLAYING || state == com.mivorio.dev133737.app131212.CacheState.STREAMING) {
                                // A record still marked PLAYING or STREAMING is set to STOPPED
                                // unless it is the current item of the playing playlist. For
                                // example, after the service moves from track 2 to track 3, track
                                // 2 becomes STOPPED here and track 3 is set just below.
                                if (!isPlaylistPlaying || !isCurrent) {
                                    activity.audioCacheService.setState(path, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This runs whether or not the item has a cache record. Because setState
                        // is called even when the state is unchanged, changed becomes true on
                        // every run while the current item plays or is paused.
                        if (isPlaylistPlaying && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(path, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setState(path, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(path, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, play states are left untouched and only the
                // cached flags are checked.
                changed = false;
                for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        if (activity.audioCacheService.isCached(path)) {
                            boolean isCached;
                            CacheItem data = activity.audioCacheService.getItem(path);
                            if (data.isCached()) {
                                // Has a flag set that the file is locally stored; make sure it actually is for real.
                                isCached = externallyReadable && activity.isTrackCached(path);
                                if (!isCached) {
                                    activity.audioCacheService.setCached(path, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean result = (Boolean)o;
        if (!isCancelled() && result) {
            // The adapter is refreshed only for a true result, and getListAdapter can return null
            // if no adapter is set.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
