/*
 * Brings the cache service's records for each playlist track in line with readable storage,
 * writable storage and the playback service's state, off the UI thread. It then refreshes the
 * adapter on the UI thread if any record changed. A single pass unmarks cached tracks whose files
 * are gone or unreadable and queues real downloads for remote tracks waiting in QUEUED. It also
 * gives the current track its STREAMING, PLAYING or PAUSED state and stops stale playing states on
 * the other tracks.
 */
package com.mivorio.dev133737.app131212;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Background task to perform the cache synchronization.
 */
final class Radio9500CacheUpdateTask extends AsyncTask {

    /**
     * Set this before execute(); doInBackground and onPostExecute both use it without a null
     * check.
     */
    Radio9500 activity;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean notifyRequired = false;
        // Missing playlist or cache service: the loop is skipped and false comes back, so the list
        // is not redrawn.
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean canRead = FileUtils.isExternalStorageReadable();
            boolean canWrite = FileUtils.isExternalStorageWritable();
            if (activity.audioService != null) {
                boolean isPlaylistPlaying =
                        activity.playlist.isSameAs(activity.audioService
                                .getPlaylist()); // Is the playlist associated with the service
                                                 // playing?
                AudioItem nowPlaying;
                if (isPlaylistPlaying) {
                    nowPlaying = activity.audioService.getCurrentItem(); // Current track
                } else {
                    nowPlaying = AudioItem.empty(); // We want the 'is playing' indicators cleared
                                                    // in that case.
                }

                int songCount = activity.playlist.size();
                // The loop ends early after cancel(), checked once per track. A playlist of size 0
                // returns false at once.
                for (int i = 0; i < songCount && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isNowPlaying = item.isSameAs(nowPlaying);
                        if (activity.audioCacheService.isCached(key)) {
                            CacheItem cacheState = activity.audioCacheService.getItem(key);
                            if (cacheState.isCached()) {
                                // Not readable storage counts as a missing cache file
                                if (!canRead || !activity.isTrackCached(key)) {
                                    activity.audioCacheService.setCached(key, false);
                                    notifyRequired = true;
                                }
                            }
                            CacheState state = cacheState.getState();
                            // A QUEUED entry with unwritable storage lands in the else branch.
                            // Because it is neither PLAYING nor STREAMING, nothing happens to it.
                            if (canWrite && state == CacheState.QUEUED) {
                                if (item.isRemote() && !item.getSourceType().isLocal()) {
                                    activity.audioCacheService.download(item.getUri(), false,
                                            false);
                                }
                            } else {
                                if (state == CacheState.PLAYING
                                        || state == CacheState.STREAMING) {
                                    // If the service is on a different playlist, this is true for
                                    // every track. Each PLAYING or STREAMING entry is then forced
                                    // to STOPPED.
                                    if (!isPlaylistPlaying || !isNowPlaying) {
                                        activity.audioCacheService.setState(key, CacheState.STOPPED);
                                        notifyRequired = true;
                                    }
                                }
                            }
                        }
                        // Applies even to tracks the cache service does not hold. notifyRequired
                        // becomes true on every pass while the current track is playing or paused,
                        // whether or not its state changed.
                        if (isPlaylistPlaying && isNowPlaying) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(key,
                                            CacheState.STREAMING);
                                    notifyRequired = true;
                                } else {
                                    activity.audioCacheService.setState(key,
                                            CacheState.PLAYING);
                                    notifyRequired = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(key,
                                        CacheState.PAUSED);
                                notifyRequired = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service present
                int songCount = activity.playlist.size();
                // With no playback service bound, only stale cached flags are cleared. No
                // downloads start and no playing state changes.
                for (int i = 0; i < songCount && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (activity.audioCacheService.isCached(key)) {
                            CacheItem cacheState = activity.audioCacheService.getItem(key);
                            if (cacheState.isCached()) {
                                if (!canRead || !activity.isTrackCached(key)) {
                                    activity.audioCacheService.setCached(key, false);
                                    notifyRequired = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(notifyRequired);
    }

    @Override
    protected void onPostExecute(Object notifyRequired) {
        // The adapter can be null before the list is set up, and then no refresh happens.
        if (!isCancelled() && (Boolean) notifyRequired) {
            BaseAdapter playlistAdapter = (BaseAdapter) activity.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
    

}
