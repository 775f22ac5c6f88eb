/*
 * Copies the playback service's position into the seek bar and current time text. While the
 * service is playing, it reposts radio.positionUpdater after 1000 ms, so updates repeat each
 * second until playback pauses or stops.
 */
package com.mivorio.dev133737.app131212;

final class Radio9500ProgressUpdateTask implements Runnable {
    final Radio9500 radio;

    Radio9500ProgressUpdateTask(Radio9500 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the time text shows 0:00
                // instead of a formatted value.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }
                // Schedule the next update only while playing
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar, only the time text is updated, and the delayed post goes
                // through currentTimeView.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }

    }

}
