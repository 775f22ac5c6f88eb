/*
 * When the dialog is cancelled while an info task exists, cancels that task with interruption,
 * reloads the scroll position, calls cancelInfoTask and removes dialog 3.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class RadioDownloadCancelListener implements DialogInterface.OnCancelListener {
	public void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.loadScrollPos();
			radio.cancelInfoTask();
			radio.removeDialog(3);
		}
	}
	RadioDownloadCancelListener(Radio28355 radio) {
		this.radio = radio;
	}
	final Radio28355 radio;
}
