/*
 * Works with InfoOkListener so that every way out of the track info dialog resets the flag that
 * InfoCallback and InfoErrorRunnable set before showing it.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo whenever its dialog is cancelled, for example by the back key.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio1031 radio;

    InfoCancelListener(Radio1031 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
