/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is set on is
 * cancelled.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio9511CancelListener implements DialogInterface.OnCancelListener {
    Radio9511CancelListener(Radio9511 activity) { radio = activity; }

    @Override public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio9511 radio;
}
