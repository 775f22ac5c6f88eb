/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev133737.app131212;

import android.widget.Toast;

final class RadioTrackInfoToast implements Runnable {
	public void run() {
		radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	RadioTrackInfoToast(Radio28355 radio) {
		this.radio = radio;
	}
	final Radio28355 radio;
}
