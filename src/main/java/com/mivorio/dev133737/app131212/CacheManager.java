/*
 * Contract for a cache of downloaded files keyed mostly by URL: queries report whether and where a
 * file is stored, its state and tags, and setters change progress, state, the cached flag and the
 * path; state listeners can be added.
 */
package com.mivorio.dev133737.app131212;

public interface CacheManager {
    boolean isCached(String filePath);

    boolean isFileStored(String url);

    CacheState getState(String url);

    String getPath(String url);

    String getTitle(String url);

    String getArtist(String url);

    CacheItem getItem(String url);

    String getCacheDirectory();

    void addListener(CacheStateListener cacheStateListener);

    void setProgress(String url, int progress, CacheState state);

    void setProgress(String url, int progress);

    void setState(String url, CacheState cacheState);

    void setCached(String url, boolean cached);

    void putPath(String url, String filePath);
}
