/*
 * Clears the activity's track-info showing flag when a dialog button is clicked; which button is
 * ignored.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio63386OkListener implements DialogInterface.OnClickListener {
    final Radio63386 radio;

    Radio63386OkListener(Radio63386 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface _dialog, int _which) {
        radio.showingTrackInfo = false;
    }
}
