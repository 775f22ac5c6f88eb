/*
 * Shows the audio service's playback position in the activity's seek bar and time text. While
 * playback continues, it reposts the activity's progressRunnable one second later, which forms a
 * once-a-second refresh loop.
 */
package com.mivorio.dev133737.app131212;

final class ProgressUpdateTask implements Runnable {
    final Radio9513 radio;

    ProgressUpdateTask(Radio9513 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a bound service nothing is updated or reposted, so the loop ends.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int curTime = this.radio.audioService.getPosition();
                // A position of -1 shows 0:00, yet the seek bar still receives -1.
                if (curTime != -1) {
                    this.radio.seekBar.setProgress(curTime);
                    String progStrTime = TimeFormatter.format(curTime);
                    this.radio.setTimeText(progStrTime);
                } else {
                    this.radio.seekBar.setProgress(curTime);
                    this.radio.setTimeText("0:00");
                }
                // The loop reposts only while playing, so pausing or stopping ends it until
                // something posts the runnable again.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
                    return;
                }
                return;
            }
            int curTime = this.radio.audioService.getPosition();
            if (curTime != -1) {
                String progStrTime = TimeFormatter.format(curTime);
                this.radio.setTimeText(progStrTime);
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // With no seek bar, the repost goes through timeCurrentView instead.
                this.radio.timeCurrentView.postDelayed(this.radio.progressRunnable, 1000L);
            }
        }
    }
}
