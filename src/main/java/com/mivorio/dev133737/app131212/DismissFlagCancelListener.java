package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    final Radio9505 activity;
    DismissFlagCancelListener(Radio9505 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Undoes the true that is set just before showDialog(TRACK_INFO_DIALOG), for when the dialog
        // is cancelled.
        activity.showingTrackInfo = false;
    }
}
