/*
 * Sets showingTrackInfo to false when any button of the attached dialog is clicked, regardless of
 * which.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio9500DismissOnClick implements DialogInterface.OnClickListener {
    final Radio9500 radio;

    Radio9500DismissOnClick(Radio9500 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
