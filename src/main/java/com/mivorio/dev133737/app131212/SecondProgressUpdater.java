/*
 * Refreshes Radio9511's seek bar and current-time text from the playback position. While the
 * service reports playing it posts progressUpdater again after one second, so the loop ends once
 * playback stops.
 */
package com.mivorio.dev133737.app131212;

final class SecondProgressUpdater implements Runnable {
    final Radio9511 activity;
    SecondProgressUpdater(Radio9511 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Nothing happens until the playback service is bound.
        if (activity.audioService == null) {
            return;
        }
        int position;
        if (activity.seekBar != null) {
            position = activity.audioService.getPosition();
            // A position of -1 is shown as 0:00, though the seek bar still receives -1. Other
            // values are formatted by TimeFormatter.
            if (position != -1)
            {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }
            // Repeating depends on activity.progressUpdater referring to this runnable, since that
            // field is what gets posted.
            if (activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
        }
        else
        {
            // Without a seek bar only the text is updated, and the next run is posted on
            // currentTimeView.
            position = activity.audioService.getPosition();
            if (position != -1)
            {
                activity.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
                activity.setCurrentTime("0:00");
            }

            if (activity.audioService.isPlaying())
                activity.currentTimeView.postDelayed(activity.progressUpdater, 1000L);
        }
    }
}
