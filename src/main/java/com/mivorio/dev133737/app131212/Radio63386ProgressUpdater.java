/*
 * Shows the service's playback position on the seek bar, if there is one, and in the current time
 * text, then posts itself again after one second while the service is playing. Once playback
 * stops, or with no service, it does not reschedule.
 */
package com.mivorio.dev133737.app131212;

/**
 * Shows the playback position and reschedules itself every second while playing.
 */
final class Radio63386ProgressUpdater implements Runnable {
    final Radio63386 radio;

    Radio63386ProgressUpdater(Radio63386 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 means none: the text falls back to 0:00 and the bar is given -1
                // as it is.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.updateTextView(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.updateTextView("0:00");
                }
                if (radio.audioService.isPlaying()) radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else {
                int currentPosition = radio.audioService.getPosition();
                if (currentPosition != -1)
                    radio.updateTextView(TimeFormatter.format(currentPosition));
                else
                    radio.updateTextView("0:00");
                // Without a seek bar the repost goes through the time view, so that view must
                // exist here.
                if (radio.audioService.isPlaying()) radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
