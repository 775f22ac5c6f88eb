/*
 * Posted work that closes a dialog and tells the user the track info could not be fetched.
 */
package com.mivorio.dev133737.app131212;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast. No track info field changes.
 */
final class NullItemRunnable implements Runnable {
    final Radio1031 radio;

    NullItemRunnable(Radio1031 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        // Toast.makeText needs a thread with a Looper, so run this on the UI thread.
        Toast.makeText(radio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
