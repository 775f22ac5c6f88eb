/*
 * Parcelable creator for AudioCacheMap that rebuilds one instance through its Parcel constructor
 * and allocates typed arrays of the requested size.
 */
package com.mivorio.dev133737.app131212;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public AudioCacheMap createFromParcel(Parcel source) {
        return new AudioCacheMap(source);
    }

    @Override
    public AudioCacheMap[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
