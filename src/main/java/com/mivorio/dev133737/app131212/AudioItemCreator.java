/*
 * Parcelable creator for AudioItem that rebuilds each item through its Parcel constructor and
 * allocates typed arrays.
 */
package com.mivorio.dev133737.app131212;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
  @Override
  public AudioItem createFromParcel(Parcel source) {
    return new AudioItem(source);
  }

  @Override
  public AudioItem[] newArray(int size) {
    return new AudioItem[size];
  }
}
