package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

/**
 * The dialog button clears showingTrackInfo, the same as cancelling does.
 */
final class RadioOkListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int id) {
		con.showingTrackInfo = false;
	}
	RadioOkListener(Radio28355 con) {
		this.con = con;
	}
	final Radio28355 con;
}
