/*
 * Sets showingTrackInfo to false when any button of the attached dialog is clicked, whichever
 * button it is.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio63396DismissOnClick implements DialogInterface.OnClickListener {
    final Radio63396 radio;

    Radio63396DismissOnClick(Radio63396 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
