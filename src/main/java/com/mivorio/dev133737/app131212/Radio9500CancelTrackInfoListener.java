/*
 * If a track info load is running when the attached dialog is cancelled, cancels it with
 * interruption and clears both it and the pending item. It then removes DIALOG_GETTING_TRACK_INFO.
 * Otherwise it does nothing.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio9500CancelTrackInfoListener implements DialogInterface.OnCancelListener {
    final Radio9500 radio;

    Radio9500CancelTrackInfoListener(Radio9500 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoadTask != null) {
            radio.trackInfoLoadTask.cancel(true);
            radio.trackInfoLoadTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(Radio9500.DIALOG_GETTING_TRACK_INFO);
        }
    }

}
