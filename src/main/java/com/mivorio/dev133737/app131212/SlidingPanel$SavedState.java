package com.mivorio.dev133737.app131212;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {

		int value;
		
		private SlidingPanel$SavedState(Parcel parcel) {
			super(parcel);			
			value = parcel.readInt();
		}		

		/**
		 * The unused byte only sets this overload apart, letting the creator reach the private
		 * Parcel constructor.
		 */
		SlidingPanel$SavedState(Parcel parcel, byte dummy) {
			this(parcel);
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			// value is written after the base state; the Parcel constructor must read it in the
			// same order.
			super.writeToParcel(parcel, flags);			
			parcel.writeInt(value);			
		}

		public final static Parcelable.Creator CREATOR = new SavedStateCreator();
		
	}
