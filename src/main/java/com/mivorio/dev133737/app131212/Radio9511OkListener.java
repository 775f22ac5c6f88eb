/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog this listener is set
 * on is clicked.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio9511OkListener implements DialogInterface.OnClickListener {
    Radio9511OkListener(Radio9511 activity) { radio = activity; }

    @Override public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio9511 radio;
}
