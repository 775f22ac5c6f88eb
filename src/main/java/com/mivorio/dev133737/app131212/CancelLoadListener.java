/*
 * Stops the pending track-info lookup when the loading dialog is cancelled. It clears the task and
 * item fields and removes the dialog, all only if a task is still set.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Radio9505 activity;
    CancelLoadListener(Radio9505 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(Radio9505.LOADING_TRACK_INFO_DIALOG);
        }
    }
}
