/*
 * Parcelable creator that rebuilds a Playlist from a Parcel and allocates typed Playlist arrays
 * for unparcelling.
 */
package com.mivorio.dev133737.app131212;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new Playlist(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Playlist[size];
    }
}
