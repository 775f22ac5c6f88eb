/*
 * When its dialog is cancelled, cancels any pending track info task, clears that task and the
 * pending item, and removes dialog 3.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Radio9513 radio;

    CancelTrackLoadListener(Radio9513 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task pending, cancelling does nothing here, and dialog 3 is not removed.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
