/*
 * Parcelable creator that rebuilds SlidingPanel$SavedState from a parcel and allocates typed
 * arrays of it for unparceling.
 */
package com.mivorio.dev133737.app131212;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingPanel$SavedState(parcel);
    }

    public final Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
