/*
 * On dialog cancel, resets the radio screen's showingTrackInfo flag to false so the track info no
 * longer counts as shown.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class RadioCancelListener31953 implements DialogInterface.OnCancelListener {
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
	RadioCancelListener31953(Radio31953 radio) {
		this.radio = radio;
	}
	final Radio31953 radio;
}
