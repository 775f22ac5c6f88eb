/*
 * Keeps one CacheItem per track URL in insertion order and answers the CacheManager queries from
 * them. Every setter copies the existing item, or a default one, into a CacheItemBuilder, changes
 * one field and stores the rebuilt item. Items are therefore replaced, never changed in place. The
 * parcel form is a count followed by URL and item pairs, which is also the file format the loader
 * reads and the saver writes.
 */
package com.mivorio.dev133737.app131212;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download cache: an entry per track URL. isCached tells whether the URL has an entry,
 * isFileStored whether its file is stored. State changes go to the one listener.
 */
public final class AudioCacheMap implements CacheManager, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    /**
     * Lets the static fileFor reach getCacheDirectory without a map of its own.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    /**
     * Only one listener is held, and addListener replaces any earlier one.
     */
    private CacheStateListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel parcel) {
        // Reads the count written first, then that many URL and item pairs. A count of zero or
        // less gives an empty map.
        for (int i = parcel.readInt(); i > 0; i--) {
            items.put(parcel.readString(), new CacheItem(parcel));
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            parcel.writeString(entry.getKey());
            entry.getValue().writeToParcel(parcel, flags);
        }
    }

    public int describeContents() {
        return 0;
    }

    private CacheItemBuilder edit(String url) {
        CacheItem item = items.get(url);
        // An unknown URL starts from a default builder, so calling a setter on it creates its
        // entry.
        return item == null ? new CacheItemBuilder() : new CacheItemBuilder(item);
    }

    public boolean isCached(String url) {
        return items.containsKey(url);
    }

    public boolean isFileStored(String url) {
        // An unknown URL falls back to CacheItem.empty(), so these getters answer for it without
        // adding an entry.
        return getItem(url).isCached();
    }

    public CacheState getState(String url) {
        return getItem(url).getState();
    }

    public String getPath(String url) {
        return getItem(url).path;
    }

    public String getTitle(String url) {
        return new File(getPath(url)).getName();
    }

    public String getArtist(String url) {
        return "";
    }

    public CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        return item == null ? CacheItem.empty() : item;
    }

    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev133737.app131212/cache").getPath();
    }

    /**
     * Where a track's download is stored: the cache directory and a file name made from its URL.
     */
    static String fileFor(String url) {
        // URLUtil.guessFileName is given only the URL, so URLs that yield the same guessed name
        // share one path.
        return new File(EMPTY.getCacheDirectory(), URLUtil.guessFileName(url, null, null)).getPath();
    }

    public void addListener(CacheStateListener cacheStateListener) {
        listener = cacheStateListener;
    }

    public void setProgress(String url, int progress, CacheState state) {
        CacheItemBuilder builder = edit(url);
        // Progress is stored in the builder's id field. It changes together with the state, but
        // the listener is told only the state.
        builder.id = progress;
        builder.state = state;
        items.put(url, builder.build());
        if (listener != null) {
            listener.onStateChanged(url, state);
        }
    }

    /**
     * This overload changes progress alone and never notifies the listener.
     */
    public void setProgress(String url, int progress) {
        CacheItemBuilder builder = edit(url);
        builder.id = progress;
        items.put(url, builder.build());
    }

    public void setState(String url, CacheState cacheState) {
        CacheItemBuilder builder = edit(url);
        builder.state = cacheState;
        items.put(url, builder.build());
        if (listener != null) {
            listener.onStateChanged(url, cacheState);
        }
    }

    public void setCached(String url, boolean cached) {
        CacheItemBuilder builder = edit(url);
        builder.cached = cached;
        items.put(url, builder.build());
    }

    public void putPath(String url, String filePath) {
        CacheItemBuilder builder = edit(url);
        builder.path = filePath;
        items.put(url, builder.build());
    }
}
