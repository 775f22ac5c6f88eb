package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class RadioDownloadCancelListener implements DialogInterface.OnCancelListener {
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
	RadioDownloadCancelListener(Radio28355 con) {
		this.con = con;
	}
	final Radio28355 con;
}
