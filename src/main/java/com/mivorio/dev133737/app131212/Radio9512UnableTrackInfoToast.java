/*
 * Runnable that removes progress dialog 3 and shows a long toast saying track info is unavailable;
 * it leaves the track info fields and task unchanged.
 */
package com.mivorio.dev133737.app131212;

import android.widget.Toast;

final class Radio9512UnableTrackInfoToast implements Runnable {
    Radio9512UnableTrackInfoToast(Radio9512 activity) { radio = activity; }

    @Override public void run() {
        // 3 is the progress dialog
        radio.removeDialog(3);
        Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }

    final Radio9512 radio;
}
