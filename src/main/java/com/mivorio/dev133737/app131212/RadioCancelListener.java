/*
 * Clears the radio screen's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class RadioCancelListener implements DialogInterface.OnCancelListener {
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
	RadioCancelListener(Radio28355 radio) {
		this.radio = radio;
	}
	final Radio28355 radio;
}
