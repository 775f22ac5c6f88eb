/*
 * Resets the Radio1031 showingTrackInfo flag when the user presses a dialog button, pairing with
 * InfoCancelListener for the cancel path.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click. The value of which is ignored.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {
    final Radio1031 radio;

    InfoOkListener(Radio1031 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
