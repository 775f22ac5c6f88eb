package com.mivorio.dev133737.app131212;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells the user that no track info is available.
 */
final class Radio63386UnableToastTask implements Runnable {
    final Radio63386 radio;

    Radio63386UnableToastTask(Radio63386 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // showingTrackInfo is left untouched here, unlike the paths that open dialog 2.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
