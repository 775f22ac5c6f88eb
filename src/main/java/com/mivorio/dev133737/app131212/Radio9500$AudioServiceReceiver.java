/*
 * Turns the audio service's broadcasts into updates of the Radio9500 activity's seek bar, time
 * text, play and pause buttons, track title and list rows. onReceive drops every broadcast unless
 * the activity's playlist is the one the service is using. It then branches on the action. State
 * changes reset or refresh the position display and buttons and start or stop the position ticker.
 * Position changes move the seek bar and time, text changes and errors set the title, and track
 * changes do nothing. It reads and writes the activity's package-visible fields directly and looks
 * views up again when they are null.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio9500$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Receives the audio service broadcasts and updates the activity's
     * playback controls.
     */

    final Radio9500 radio;

    /**
     * Keeps the owning activity. Every branch of onReceive dereferences it, so a null component
     * fails on the first broadcast.
     */
    public Radio9500$AudioServiceReceiver(Radio9500 component) {
        radio = component;
    }

    /*
     * BroadcastReceiver methods
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This check both ignores broadcasts about another screen's playlist and covers the
        // unbound case, because isCurrentPlaylistPlaying returns false without a service.
        if (radio.isCurrentPlaylistPlaying()) {
            if ("com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.STATE");

                intent.getIntExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE",
                                   0);

                // A state broadcast with no state string is ignored before valueOf, which throws
                // NullPointerException on a null name.
                if (value == null) {
                    return;
                }

                PlaybackState newState;
                // An unknown state name makes valueOf throw IllegalArgumentException, and the
                // broadcast is then ignored rather than crashing the receiver.
                try {
                    newState = PlaybackState.valueOf(value);
                } catch (IllegalArgumentException e) {
                    return;
                }

                switch (newState) {
                    case Stopped : {
                        // onStop clears the activity's seekBar reference, so the first Stopped
                        // broadcast after a restart finds the view again before resetting it.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }

                        radio.setCurrentTime("0:00");
                        // false shows the play button and hides pause; see updatePlayButtons.
                        radio.updatePlayButtons(false);

                        // Stopping the ticker started by the Paused state and forcing the time
                        // view visible leaves the time shown steadily, whatever visibility the
                        // ticker last set.
                        if (radio.positionTicker != null
                                && radio.currentTimeView != null) {
                            radio.positionTicker.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only when it shows something other than the
                        // no-track string, so that placeholder survives a stop.
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }

                        break;
                    }
                    // A track is starting. The title comes from the service, the buttons switch to
                    // pause, and the position display resets to 0:00 until POSITION_CHANGED
                    // broadcasts arrive.
                    case Preparing : {
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }

                        radio.updatePlayButtons(true);

                        if (radio.positionTicker != null
                                && radio.currentTimeView != null) {
                            radio.positionTicker.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);

                        }

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }

                        radio.setCurrentTime("0:00");
                        break;
                    }
                    case Playing : {
                        // updatePlaybackUi refreshes the time from the service and, while it is
                        // playing, posts positionUpdater one second ahead. It refreshes the title
                        // only when no title view is cached.
                        radio.updatePlaybackUi();

                        radio.updatePlayButtons(true);

                        if (radio.positionTicker != null
                                && radio.currentTimeView != null) {
                            radio.positionTicker.stop();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Paused is the only state that starts the ticker; Stopped, Preparing and
                    // Playing all stop it again.
                    case Paused : {
                        radio.updatePlayButtons(false);
                        if (radio.positionTicker != null) {
                            radio.positionTicker.start();
                        }
                        break;
                    }
                    default :
                        break;
                }

                // After any state broadcast, including an unrecognised state that reached default,
                // the rows are rebuilt so that anything drawn from playback state follows it. The
                // cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar only the time text changes. Both branches read SEEK_POSITION
                // with 0 as the default when the extra is missing.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION",
                                                          0);

                    radio.seekBar.setProgress(seekPosition);

                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    radio.setCurrentTime(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION",
                                                                          0)));
                }
            } else if ("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.NOW_PLAYING_TEXT");

                // A missing or empty text becomes the no-track string. A non-empty text is still
                // blanked while the service reports Stopped, unless the title already shows the
                // no-track string, which matches the Stopped state handling above.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                } else if (radio.audioService != null
                        && radio.audioService.getState() == PlaybackState.Stopped
                        && radio.statusText != null
                        && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    // The service is stopped, so clear out the last track title
                    nowPlaying = "";
                }

                radio.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED".equals(action)) {
                // Not used
            } else if ("com.mivorio.dev133737.app131212.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.ERROR_MESSAGE");

                // An error broadcast without a message leaves the title unchanged.
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
