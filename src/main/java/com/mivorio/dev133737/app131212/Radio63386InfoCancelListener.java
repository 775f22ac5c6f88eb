package com.mivorio.dev133737.app131212;

import android.content.DialogInterface;

/**
 * Cancels a running track info load when its progress dialog is cancelled.
 */
final class Radio63386InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio63386 radio;

    Radio63386InfoCancelListener(Radio63386 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface _dialog) {
        // With no loader held, nothing happens here, and dialog 3 is not removed by this listener.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.loadScrollPos();
            radio.cancelInfoTask();
            radio.removeDialog(3);
        }
    }
}
