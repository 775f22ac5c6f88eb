/*
 * Removes DIALOG_GETTING_TRACK_INFO and shows a long toast that track info is unavailable. The
 * pending item and load task are left as they are.
 */
package com.mivorio.dev133737.app131212;

import android.widget.Toast;

final class Radio9500TrackInfoFailureTask implements Runnable {
    final Radio9500 radio;

    Radio9500TrackInfoFailureTask(Radio9500 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(Radio9500.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(radio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
