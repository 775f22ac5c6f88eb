/*
 * Sets the activity's showingTrackInfo flag to false whenever the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

final class Radio63396DismissOnCancel implements DialogInterface.OnCancelListener {
    final Radio63396 radio;

    Radio63396DismissOnCancel(Radio63396 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
