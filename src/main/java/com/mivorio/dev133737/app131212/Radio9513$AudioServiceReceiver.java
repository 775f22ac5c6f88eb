/*
 * Broadcast receiver that turns the audio service's playback broadcasts into updates of a
 * Radio9513 activity's controls. It acts only while the service is playing that activity's
 * playlist. It then dispatches on the action. State changes reset or keep the seek bar, the time
 * text, the play/pause buttons and the blinking timer. Position changes move the seek bar and the
 * time. Text changes and errors set the track title. It writes directly into the activity's
 * package-visible fields, so the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio9513$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and helpers every branch updates; it is fixed at construction.
     */
    final Radio9513 activity;

    public Radio9513$AudioServiceReceiver(Radio9513 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Broadcasts are dropped when they concern a different playlist or arrive before the
        // service is connected. isPlayingPlaylist is false unless both a service and a playlist
        // exist.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.STATE");

                // valueOf needs the exact enum name, so a missing extra or an unknown name throws
                // here instead of reaching the default branch.
                switch (PlaybackState.valueOf(state)) {
                    // Reset the seek bar at the beginning of buffering
                    case Preparing:
                        // Make sure UI reflects correct track
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        // Preparing counts as playing for the buttons, but updatePlayPauseButtons
                        // still shows play unless the service is on this playlist.
                        activity.updatePlayPauseButtons(true);
                        // The blink timer is stopped, and the time view forced visible, only when
                        // that view is already cached; otherwise the timer keeps running.
                        if (activity.progressTimer != null) {
                            if (activity.timeCurrentView != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Reset state
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    case Playing:
                        // Make sure the now playing display and play/pause buttons are up to date
                        activity.updateNowPlayingUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null) {
                            if (activity.timeCurrentView != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    // While paused the blink timer toggles the time view, and the other states
                    // stop it. progressTimer is created in the activity constructor, so it is
                    // normally non-null.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null)
                            activity.progressTimer.start();
                        break;

                    // The activity clears seekBar in onStop, so it is looked up again here before
                    // being reset to 0.
                    case Stopped:
                        // Reset the seek bar and time display
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            if (activity.timeCurrentView != null) {
                                activity.progressTimer.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Clear the status text unless it already shows "no track"
                        if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
                            break;
                        // Reached only when a status text exists and differs from the no_track
                        // string. For example, a finished track's title is blanked, while "no
                        // track" is left showing.
                        activity.setTrackTitle("");
                        break;

                    default:
                        break;  // do nothing
                }

                // The list is redrawn after every state change so its rows can reflect the new
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED".equals(action)) {
                /*
                 * update seek bar and elapsed time
                 */
                if (activity.seekBar != null) {
                    // The extra defaults to 0 when absent. The same value moves the seek bar and,
                    // formatted by TimeFormatter, the time text; without a seek bar only the text
                    // changes.
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);

                    // Update time
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no_track string. Non-empty text is replaced by
                // "" when the service is stopped and the title currently shows something other
                // than no_track, which matches the Stopped branch.
                if (value == null || value.length() == 0)
                    value = activity.getString(R.string.no_track);
                else {
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
                            activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        value = "";
                }

                // Set the view text
                activity.setTrackTitle(value);
            } else if ("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev133737.app131212.broadcast.ERROR".equals(action)) {

                // A missing message leaves the current title as it is.
                String errorMessage = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
