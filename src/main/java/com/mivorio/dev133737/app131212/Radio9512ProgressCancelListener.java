/*
 * When the progress dialog is cancelled, this cancels the running info task with interruption,
 * clears the task and pending item, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio9512ProgressCancelListener implements DialogInterface.OnCancelListener {
    Radio9512ProgressCancelListener(Radio9512 activity) { radio = activity; }

    @Override public void onCancel(DialogInterface dialog) {
        if(radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingItem = null;
            // 3 is the progress dialog
            radio.removeDialog(3);
        }
    }

    final Radio9512 radio;
}
