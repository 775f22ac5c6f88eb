/*
 * Parcelable creator for CacheItem that rebuilds each item through its Parcel constructor and
 * allocates typed arrays.
 */
package com.mivorio.dev133737.app131212;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
	@Override
	public CacheItem createFromParcel(Parcel source) {
		return new CacheItem(source);
	}

	@Override
	public CacheItem[] newArray(int size) {
		return new CacheItem[size];
	}
}
