/*
 * Immutable, parcelable record of one cached track, built through CacheItemBuilder or read back
 * from a Parcel. empty() hands out one shared instance built with the builder's defaults.
 */
package com.mivorio.dev133737.app131212;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the download cache: whether the file is stored, where, its state, and the saved
 * playback position (held in id).
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    final int id;
    final CacheState state;
    final boolean cached;
    final String path;

    CacheItem(CacheItemBuilder builder) {
        id = builder.id;
        state = builder.state;
        cached = builder.cached;
        path = builder.path;
    }

    CacheItem(Parcel parcel) {
        // Fields are read in the order writeToParcel writes them: id, state name, cached as an
        // int, then path. Changing one order without the other mixes up the fields.
        id = parcel.readInt();
        String stateName = parcel.readString();
        // A null name stays null. A name that is not a CacheState constant makes valueOf throw
        // IllegalArgumentException.
        state = stateName == null ? null : CacheState.valueOf(stateName);
        cached = parcel.readInt() != 0;
        path = parcel.readString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        // The state is sent by name, or as null when unset, which the parcel constructor turns
        // back into null.
        parcel.writeString(state == null ? null : state.name());
        parcel.writeInt(cached ? 1 : 0);
        parcel.writeString(path);
    }

    public int describeContents() {
        return 0;
    }

    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        // An unset state reads as NONE, so callers never get null here.
        return state == null ? CacheState.NONE : state;
    }

    public boolean isCached() {
        return cached;
    }
}
