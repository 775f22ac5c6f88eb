/*
 * Removes the loading dialog and shows a long toast saying track info could not be fetched. Unlike
 * TrackInfoErrorTask, it leaves trackInfoTask and trackInfoItem set.
 */
package com.mivorio.dev133737.app131212;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {
    final Radio9505 activity;
    UnableToGetInfoToast(Radio9505 activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        activity.removeDialog(Radio9505.LOADING_TRACK_INFO_DIALOG);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
