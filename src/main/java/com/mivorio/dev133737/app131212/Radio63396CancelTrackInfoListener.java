/*
 * When its dialog is cancelled and a track info task exists, cancels that task with interruption,
 * clears it, ends the loading state and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio63396CancelTrackInfoListener implements DialogInterface.OnCancelListener {
    final Radio63396 radio;

    Radio63396CancelTrackInfoListener(Radio63396 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.clearTrackInfoTask();
            radio.onTrackInfoLoadingFinished();
            radio.removeDialog(3);
        }
    }

}
