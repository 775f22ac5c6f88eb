/*
 * When the progress dialog is cancelled, this cancels the running track info task with
 * interruption, clears the task and pending item, and removes dialog 3. With no task it does
 * nothing.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio9511ProgressCancelListener implements DialogInterface.OnCancelListener {
    Radio9511ProgressCancelListener(Radio9511 activity) { radio = activity; }

    @Override public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            // 3 is the progress dialog
            radio.removeDialog(3);
        }
    }

    final Radio9511 radio;
}
