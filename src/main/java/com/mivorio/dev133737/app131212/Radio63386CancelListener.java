/*
 * Clears the activity's track-info showing flag when the dialog is cancelled, such as by the back
 * key.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio63386CancelListener implements DialogInterface.OnCancelListener {
    final Radio63386 radio;

    Radio63386CancelListener(Radio63386 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface _dialog) {
        radio.showingTrackInfo = false;
    }
}
