/*
 * On a dialog button click, sets the radio screen's showingTrackInfo flag back to false, whatever
 * button id is passed.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class RadioOkListener31953 implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int id) {
		radio.showingTrackInfo = false;
	}
	RadioOkListener31953(Radio31953 radio) {
		this.radio = radio;
	}
	final Radio31953 radio;
}
