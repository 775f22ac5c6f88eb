package com.mivorio.dev133737.app131212;

final class ProgressUpdater implements Runnable {
    final Radio9505 activity;
    ProgressUpdater(Radio9505 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null)
            return;
        if (activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // -1 means there is no position. The seek bar still receives it, and the text falls
            // back to 0:00.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                Radio9505.access$5600(activity, Radio9505.access$2800(position));
            } else {
                activity.seekBar.setProgress(position);
                Radio9505.access$5600(activity, "0:00");
            }
            // Reposts every 1000 ms only while playing, so updates stop on pause or stop until
            // something posts this again.
            if (activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
        } else {
            // Without a seek bar, the time view carries the repost instead.
            Radio9505.access$3700();
            int position = activity.audioService.getPosition();
            if (position != -1)
                Radio9505.access$5600(activity, Radio9505.access$2800(position));
            else
                Radio9505.access$5600(activity, "0:00");
            if (activity.audioService.isPlaying())
                activity.currentTimeView.postDelayed(activity.positionUpdater, 1000L);
        }
    }
}
