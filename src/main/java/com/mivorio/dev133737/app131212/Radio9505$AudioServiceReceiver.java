/*
 * Turns playback service broadcasts into updates of the Radio9505 screen it was built with.
 * onReceive first checks that the service is playing this activity's playlist, then dispatches on
 * the action. State changes drive the buttons, time text, seek bar and progress timer. Position
 * changes move the seek bar and time text, while text changes and errors set the track title. It
 * reads and writes the activity's package-visible fields directly, so it depends on the activity
 * having looked up or cleared those views in its own lifecycle methods.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio9505$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The screen whose fields and helpers every branch reads and updates; fixed at construction.
	 */
	final Radio9505 activity;

    public Radio9505$AudioServiceReceiver(Radio9505 activity) {
		super();
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // When the service holds a playlist other than the activity's, or either is missing,
        // isPlayingPlaylist is false and the broadcast changes nothing on screen.
        final boolean isMyService = activity.isPlayingPlaylist();
        if (isMyService) {
            if ("com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED".equals(action)) {
                final String playbackStateCode = intent
                        .getStringExtra("com.mivorio.dev133737.app131212.extra.STATE");

                // The state extra must be the exact name of a PlaybackState constant; a missing
                // extra or any other text makes valueOf throw.
                PlaybackState playbackState = PlaybackState
                        .valueOf(playbackStateCode);

                switch (playbackState) {
                // While a track is being prepared the title comes from the service and the pause
                // button is shown ahead of playback; the time restarts at 0:00 and the seek bar at
                // 0.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    activity.updatePlayPauseButtons(true);

                    // The timer is stopped and the time view forced visible, so the time reads
                    // steadily whatever visibility the timer last left it in.
                    if (activity.progressController != null &&
                            activity.currentTimeView != null) {
                        activity.progressController.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;
                case Playing:
                    activity.updateNowPlaying();

                    activity.updatePlayPauseButtons(true);

                    if (activity.progressController != null &&
                            activity.currentTimeView != null) {
                        activity.progressController.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Paused is the one state that starts the progress timer; every other handled
                // state stops it.
                case Paused:
                    activity.updatePlayPauseButtons(false);

                    if (activity.progressController != null) {
                        activity.progressController.start();
                    }
                    break;
                case Stopped:
                    // onStop clears seekBar, so it is looked up again here before being reset.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity
                                .findViewById(R.id.seekbar);
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setCurrentTimeText("0:00");

                    activity.updatePlayPauseButtons(false);

                    if (activity.progressController != null &&
                            activity.currentTimeView != null) {
                        activity.progressController.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    // The title is blanked on stop unless it already shows the no-track text or no
                    // title was ever set.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }

                    break;
                default:
                    break;
                }

                // Every STATE_CHANGED broadcast, including unmatched states, redraws the list so
                // rows are rebuilt from current data.
                final BaseAdapter fa = ((BaseAdapter) activity
                        .getListAdapter());
                if (fa != null) {
                    fa.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position is an integer extra defaulting to 0 and is also formatted by
                // TimeFormatter as the time text; without a seek bar only the text changes.
                if (activity.seekBar != null) {
                    final int sbPos = intent.getIntExtra(
                            "com.mivorio.dev133737.app131212.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(sbPos);

                    activity.setCurrentTimeText(TimeFormatter
                            .format(sbPos));
                } else {
                    final int sbPos = intent.getIntExtra(
                            "com.mivorio.dev133737.app131212.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(TimeFormatter
                            .format(sbPos));
                }
            } else
                if ("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                String newNowPlaying = intent
                        .getStringExtra("com.mivorio.dev133737.app131212.extra.NOW_PLAYING_TEXT");

                // Empty or missing text becomes the no-track string. Non-empty text is blanked
                // instead when the service is stopped and the title holds something other than the
                // no-track string, matching the blanking done on Stopped.
                if (newNowPlaying == null || newNowPlaying.length() == 0) {
                    newNowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                        newNowPlaying = "";
                    }
                }

                activity.setTrackTitle(newNowPlaying);
            } else
                if ("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update.
            } else
                if ("com.mivorio.dev133737.app131212.broadcast.ERROR".equals(action)) {
                // Error messages replace the title as they are; a broadcast without the message
                // extra leaves the title alone.
                String errorMessage = intent
                        .getStringExtra("com.mivorio.dev133737.app131212.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
