/*
 * Removes dialog 3, then shows the unable_to_get_track_info string in a long toast using the radio
 * screen as context.
 */
package com.mivorio.dev133737.app131212;

import android.widget.Toast;

final class RadioTrackInfoToast31953 implements Runnable {
	public void run() {
		radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	RadioTrackInfoToast31953(Radio31953 radio) {
		this.radio = radio;
	}
	final Radio31953 radio;
}
