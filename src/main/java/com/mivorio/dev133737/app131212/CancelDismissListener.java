/*
 * Clears the activity's showingTrackInfo flag when the dialog it's attached to is cancelled.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
    final Radio9513 radio;

    CancelDismissListener(Radio9513 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
