/*
 * Resets showingTrackInfo to false on a dialog button click, whatever the value of which.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class DismissFlagClickListener  implements DialogInterface.OnClickListener {
    final Radio9505 activity;
    DismissFlagClickListener(Radio9505 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
