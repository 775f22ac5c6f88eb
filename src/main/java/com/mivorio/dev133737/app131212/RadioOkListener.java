/*
 * Clears the radio screen's showingTrackInfo flag when the dialog's button is clicked.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class RadioOkListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int id) {
		radio.showingTrackInfo = false;
	}
	RadioOkListener(Radio28355 radio) {
		this.radio = radio;
	}
	final Radio28355 radio;
}
