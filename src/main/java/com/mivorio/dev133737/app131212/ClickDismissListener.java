/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
    final Radio9513 radio;

    ClickDismissListener(Radio9513 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
