package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class RadioDownloadCancelListener31953 implements DialogInterface.OnCancelListener {
	public void onCancel(DialogInterface dialog) {
		// Does nothing when no info task exists. Otherwise it interrupts the task and closes
		// dialog 3.
		if (con.infoTask != null) {
			con.infoTask.cancel(true);
			con.loadScrollPos();
			con.cancelInfoTask();
			con.removeDialog(3);
		}
	}
	RadioDownloadCancelListener31953(Radio31953 con) {
		this.con = con;
	}
	final Radio31953 con;
}
