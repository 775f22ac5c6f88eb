/*
 * Turns AudioService broadcasts into screen updates on the owning Radio31953. State changes drive
 * the play and pause buttons, seek bar, time text, position ticker and title. Position broadcasts
 * move the seek bar and time, text broadcasts replace the title, and errors show their message
 * there. Every branch reads and writes the activity's fields directly, and lazily found views may
 * still be null, so each use is guarded. A state change ends by notifying the list adapter so the
 * rows redraw.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the activity from AudioService broadcasts. onStart registers it and onStop unregisters
 * it.
 */
public class Radio31953$AudioServiceReceiver extends BroadcastReceiver
{


    public Radio31953$AudioServiceReceiver(Radio31953 activity)
    {
        this.activity = activity;
    }

    final Radio31953 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set only after a recognised state change; position, text and error broadcasts leave the
        // list rows as they are.
        boolean doUpdateRows = false;

        String action = intent.getAction();

        // Broadcasts are ignored unless the service holds the activity's playlist, so another
        // playlist's playback does not change this screen.
        if (activity.isPlayingPlaylist()) {

            if ("com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED".equals(action)) {

                // Get service state and update UI

                String stateName = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.STATE");
                intent.getIntExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 0);

                // A missing or unknown state name ends handling without updating anything.
                PlaybackState state = parseState(stateName);
                if (state == null) {
                    return;
                }

                switch (state) {
                    // A new track resets the seek bar and the time to zero, and the pause button
                    // shows at once.
                    case Preparing:
                        // On Preparing the title comes from the service itself rather than from
                        // the broadcast, and only while a service is bound.
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        // true asks for the pause button, but updatePlayPauseButtons still shows
                        // play unless the service holds this activity's playlist.
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            // After the ticker stops, the time view is made visible, so the time
                            // stays shown whatever visibility the ticker left it in.
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // Only this branch looks the seek bar up again when the cached field is
                        // null, since onStop drops that cache.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared on stop, unless it already shows the no_track text.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }

                        break;
                    case Playing:
                        // updateNowPlaying also posts the one-second position updater while the
                        // service reports playing.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);

                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;
                    // While paused the position ticker runs; the other states stop it.
                    case Paused:
                        // Update button bar buttons
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionTicker != null) {
                            activity.positionTicker.start();
                        }
                        break;
                    default:
                        break;
                }


                // Only a state change redraws the rows, which show each track's playback state.
                doUpdateRows = true;

            } else if ("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED".equals(action)) {

                // Update seek bar and time text

                if (activity.seekBar != null) {
                    // A missing extra counts as position 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION", 0);
                    // Without a seek bar only the time text changes.
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.NOW_PLAYING_TEXT");

                if (text != null && text.length() != 0) {
                    // Clear stale text while the service is stopped
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // If the title already shows no_track, this replacement is skipped and the
                        // incoming text is shown even while the service is stopped.
                        text = "";
                    }
                } else {
                    // Null or empty text shows the no_track string instead.
                    text = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(text);
            } else if (!"com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev133737.app131212.broadcast.ERROR".equals(action)) {
                // Display error text in the title
                String errorText = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.ERROR_MESSAGE");
                // Only ERROR reaches this branch. TRACK_CHANGED passes the receiver's filter, but
                // no branch here acts on it. A null message leaves the title unchanged.
                if (errorText != null) {
                    activity.setTrackTitle(errorText);
                }
            }
        }

        // Any state that parsed redraws the rows, including states the switch ignores. A name that
        // fails to parse returned earlier, so it never gets here.
        if (doUpdateRows) {
            // getListAdapter is null until refreshListAdapter has run once.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null instead of throwing for a null or unknown name.
     */
    private static PlaybackState parseState(String stateName) {
        if (stateName == null) {
            return null;
        }
        try {
            // valueOf needs the exact constant name, case included: "Paused" parses, "PAUSED"
            // gives null.
            return PlaybackState.valueOf(stateName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
