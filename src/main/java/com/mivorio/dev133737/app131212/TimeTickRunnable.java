/*
 * Shows the service's playback position on the seek bar and in the time text, then posts
 * radio.timeUpdateRunnable again after one second while playback continues. This forms a
 * self-driven loop. The repost goes through the seek bar, or through timeCurrentView when there is
 * no seek bar.
 */
package com.mivorio.dev133737.app131212;

/**
 * Shows the playback position and reschedules itself every second while playing.
 */
final class TimeTickRunnable implements Runnable {
    final Radio1031 radio;

    TimeTickRunnable(Radio1031 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a service the tick does nothing and isn't posted again, which ends the loop.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // -1 means the service has no position. The bar still receives -1, and the text
                // shows "0:00".
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // The loop ends once playback stops, so it must be posted again when playback
                // resumes.
                if (radio.audioService.isPlaying()) radio.seekBar.postDelayed(radio.timeUpdateRunnable, 1000L);
            } else {
                // Without a seek bar only the time text is updated, with the same -1 handling as
                // above.
                int currentPosition = radio.audioService.getPosition();
                if (currentPosition != -1)
                    radio.setTimeText(TimeFormatter.format(currentPosition));
                else
                    radio.setTimeText("0:00");
                // Here the repost goes through timeCurrentView instead of the missing seek bar.
                if (radio.audioService.isPlaying()) radio.timeCurrentView.postDelayed(radio.timeUpdateRunnable, 1000L);
            }
        }
    }
}
