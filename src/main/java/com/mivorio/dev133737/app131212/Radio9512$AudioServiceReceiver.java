/*
 * Receives playback broadcasts from the audio service and mirrors them onto the owning Radio9512
 * screen: the seek bar, the elapsed-time clock, the play and pause buttons, the track title and
 * the list rows. A broadcast is dropped unless activity.isPlayingThisPlaylist() is true, so events
 * for another playlist never reach this screen. STATE_CHANGED maps its state extra to a
 * PlaybackState and resets or resumes the progress display for that state. POSITION_CHANGED moves
 * the seek bar and clock, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title. The receiver
 * reads and writes the activity's package-private fields directly.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio9512$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio9512 activity;

	public Radio9512$AudioServiceReceiver(Radio9512 activity)
	{
		this.activity = activity;
	}

	/**
	 * Turns the state extra into a PlaybackState by exact enum-name match. A null or unknown name,
	 * such as a differently cased "playing", yields null, so the broadcast is ignored instead of
	 * throwing.
	 */
	private static PlaybackState parseState(final String state)
	{
		if (state == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(state);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(
			final Context context,
			final Intent intent)
	{
		String action = intent.getAction();
		boolean playingThisPlaylist = activity.isPlayingThisPlaylist();
		if (playingThisPlaylist) {
			if ("com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED".equals(action)) {
				String state = 
					intent.getStringExtra(
							"com.mivorio.dev133737.app131212.extra.STATE");

				PlaybackState playbackState = parseState(state);
				// An absent or unrecognised state leaves the screen untouched and also skips the
				// adapter refresh below.
				if (playbackState == null) {
					return;
				}

				switch (playbackState) {
				// Stopped resets the display to the start. The seek bar is looked up again because
				// onStop clears it; then progress and clock go to zero and the play button
				// returns.
				case Stopped:
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)
						activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayButtons(false);
					// Within this receiver, progressHelper is started only for Paused and stopped
					// for Stopped, Preparing and Playing, so the repeating timer runs only while
					// paused. The clock is made visible again only when its view exists.
					if (activity.progressHelper != null) {
						if (activity.currentTimeView != null) {
							activity.progressHelper.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					// The title is blanked only when the shown status text differs from the
					// no_track string, so a "no track" message survives a stop.
					if (activity.statusText != null
							&& !activity.statusText.equals(
									activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				// Paused shows the play button and starts the repeating timer, while the clock
				// keeps its last value.
				case Paused:
					activity.updatePlayButtons(false);
					if (activity.progressHelper != null) {
						activity.progressHelper.start();
					}
					break;

				// Preparing takes the title straight from the service, shows the pause button, and
				// zeroes the seek bar and clock for the incoming track.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					if (activity.progressHelper != null) {
						if (activity.currentTimeView != null) {
							activity.progressHelper.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				// Playing defers to updateNowPlaying, which sets the clock and schedules
				// progressUpdater one second later while the service reports playing.
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayButtons(true);
					if (activity.progressHelper != null) {
						if (activity.currentTimeView != null) {
							activity.progressHelper.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
				// Each recognised state change redraws the list so that the rows can reflect the
				// new state.
				BaseAdapter adapter =
					(BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra defaults to 0 when missing. Both branches write the clock
				// from the same value; only the seek bar update depends on the bar having been
				// found.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.mivorio.dev133737.app131212.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);

					activity.setCurrentTime(
							TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra(
							"com.mivorio.dev133737.app131212.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(
							TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent
				.getStringExtra("com.mivorio.dev133737.app131212.extra.NOW_PLAYING_TEXT");
				// A null or empty text falls back to the no_track string. Otherwise, if the
				// service is stopped and the shown title is not already no_track, the title is
				// blanked instead, matching what the Stopped state does.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(
							R.string.no_track);
				}
				else {
					if (activity.audioService != null) {
						if (activity.audioService.getState() == PlaybackState.Stopped) {
							if (activity.statusText != null
								&& !activity.statusText.equals(
										activity.getString(
												R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);

			}
			else if ("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev133737.app131212.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra(
						"com.mivorio.dev133737.app131212.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
