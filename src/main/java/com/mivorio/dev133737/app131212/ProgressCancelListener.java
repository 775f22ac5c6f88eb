/*
 * Cancels the pending info task of a Radio1031 when its progress dialog is cancelled, then clears
 * the task and the pending track item and removes dialog 3 so that a fresh dialog is built next
 * time.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio1031 radio;

    ProgressCancelListener(Radio1031 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel with no pending task changes nothing. cancel(true) may interrupt a task that is
        // already running.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }

}
