/*
 * Saved state for SlidingPanel: one int written after the superclass state and read back in the
 * same order, which both methods must keep.
 */
package com.mivorio.dev133737.app131212;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {

		int value;
		
		SlidingPanel$SavedState(Parcel parcel) {
			super(parcel);			
			value = parcel.readInt();
		}		

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			super.writeToParcel(parcel, flags);			
			parcel.writeInt(value);			
		}

		public final static Parcelable.Creator CREATOR = new SavedStateCreator();
		
	}
