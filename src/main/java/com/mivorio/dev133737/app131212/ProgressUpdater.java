/*
 * Shows the playback position on Radio9505's seek bar and elapsed-time text. While the service
 * reports playing it posts positionUpdater again one second later, so the updates stop on their
 * own when playback stops.
 */
package com.mivorio.dev133737.app131212;

final class ProgressUpdater implements Runnable {
    final Radio9505 activity;
    ProgressUpdater(Radio9505 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Nothing is drawn until the playback service is bound.
        if (activity.audioService == null)
            return;
        if (activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 is shown as 0:00, yet the seek bar is still given -1.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText("0:00");
            }
            // The repeat goes through activity.positionUpdater, so the loop continues only if that
            // field refers to this runnable.
            if (activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
        } else {
            int position = activity.audioService.getPosition();
            if (position != -1)
                activity.setCurrentTimeText(TimeFormatter.format(position));
            else
                activity.setCurrentTimeText("0:00");
            if (activity.audioService.isPlaying())
                activity.currentTimeView.postDelayed(activity.positionUpdater, 1000L);
        }
    }
}
