/*
 * Closes dialog 3 and shows a long track-info-failure toast; pending request fields and
 * showingTrackInfo are left as they are.
 */
package com.mivorio.dev133737.app131212;

import android.widget.Toast;

final class TrackInfoFailToast implements Runnable {
    final Radio9513 radio;

    TrackInfoFailToast(Radio9513 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
