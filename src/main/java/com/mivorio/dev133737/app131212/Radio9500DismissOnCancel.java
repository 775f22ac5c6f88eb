/*
 * Sets showingTrackInfo to false whenever the dialog this listener is attached to is cancelled.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio9500DismissOnCancel implements DialogInterface.OnCancelListener {
    final Radio9500 radio;

    Radio9500DismissOnCancel(Radio9500 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
