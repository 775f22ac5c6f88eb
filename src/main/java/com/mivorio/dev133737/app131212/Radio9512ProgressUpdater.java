/*
 * Runnable that copies the service's playback position to the seek bar and the current time text.
 * It reposts itself every 1000 ms while the service is playing, so the chain stops once playback
 * stops. A position of -1 shows "0:00". The seek bar is used to post when present; otherwise
 * currentTimeView is used.
 */
package com.mivorio.dev133737.app131212;

final class Radio9512ProgressUpdater implements Runnable {
    Radio9512ProgressUpdater(Radio9512 activity) { radio = activity; }

    @Override public void run() {
        if(radio.audioService != null) {
            if(radio.seekBar != null) {
                int totalMs = radio.audioService.getPosition();
                if(totalMs != -1) {
                    radio.seekBar.setProgress(totalMs);
                    radio.setCurrentTime(TimeFormatter.format(totalMs));
                } else {
                    // Here -1 is passed to the seek bar unchanged.
                    radio.seekBar.setProgress(totalMs);
                    radio.setCurrentTime("0:00");
                }
                if(radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                int totalMs = radio.audioService.getPosition();
                if(totalMs != -1) {
                    radio.setCurrentTime(TimeFormatter.format(totalMs));
                } else {
                    radio.setCurrentTime("0:00");
                }
                if(radio.audioService.isPlaying()) {
                    // The Runnable reposted is the activity's progressUpdater field, which is not
                    // necessarily this instance.
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }

    final Radio9512 radio;
}
