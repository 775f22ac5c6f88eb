/*
 * Turns the audio service's broadcasts into updates on the owning Radio63386 activity: title text,
 * play and pause buttons, seek bar, elapsed-time text and the blinking time display. It reads and
 * writes the activity's package-visible fields directly (audioService, seekBar, currentTimeView,
 * progressTimer, statusText). The activity registers it in onStart and unregisters it in onStop.
 * Every broadcast is dropped unless isPlaylistPlaying() reports that the service is playing the
 * activity's own playlist, so events about any other playlist never touch this screen.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the activity UI in response to broadcast messages from the audio
 * service.
 */
public class Radio63386$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Controller for the activity
	 */
	final Radio63386 radio;

	/**
	 * Attaches the class to the controlled activity
	 *
	 * @param owner
	 *            Activity to be updated
	 */
	public Radio63386$AudioServiceReceiver(final Radio63386 owner) {
		super();
		// The owner is kept for the receiver's whole life, and onReceive dereferences it without a
		// null check.
		radio = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action;
		String errorMsg;
		String statusText;
		int position;

		// The action is compared constant-first in every branch, so a null action matches nothing
		// and the broadcast is ignored.
		action = intent.getAction();

		// Ignore any events from the service that aren't intended for this
		// activity
		if (radio.isPlaylistPlaying()) {

			if ("com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED".equals(action)) {

				String playbackString = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.STATE");
				intent.getIntExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE",
						0);

				// Enum.valueOf throws if the STATE extra is missing or is not the name of a
				// PlaybackState constant, so the sender must put the constant's name().
				PlaybackState state = PlaybackState.valueOf(playbackString);

				switch (state) {
				// A new track is starting: take the title from the service, show the pause button,
				// stop the blink and reset seek bar and time text to zero.
				case Preparing: // Just started playing
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}

					radio.updatePlayPauseButtons(true);

					// Stopping the blink timer can leave the time view hidden mid-blink, so it is
					// forced visible again; both objects must exist for that.
					if (radio.progressTimer != null
							&& radio.currentTimeView != null) {
						radio.progressTimer.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}

					if(radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}

					radio.updateTextView("0:00");
					break;

				case Stopped:
					// onStop clears seekBar, so it is looked up again here before being reset.
					if(radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}

					if(radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.updateTextView("0:00");
					radio.updatePlayPauseButtons(false);

					if (radio.progressTimer != null
							&& radio.currentTimeView != null) {
						radio.progressTimer.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The "no track" placeholder is left in place; any other title is blanked when
					// playback stops.
					if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;

				case Playing:

					radio.updateNowPlaying();

					radio.updatePlayPauseButtons(true);
					if (radio.progressTimer != null
							&& radio.currentTimeView != null) {
						radio.progressTimer.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				// While paused, the timer toggles the current time display on and off; Preparing,
				// Stopped and Playing all stop it again.
				case Paused:
					radio.updatePlayPauseButtons(false);

					// Start the timer for the current time display
					if (radio.progressTimer != null) {
						radio.progressTimer.start();
					}
					break;

				default:
					break;
				}

				// Every state change redraws the list so rows that show playback state stay in
				// step.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if(radio.seekBar != null) {

					// A missing SEEK_POSITION extra defaults to 0, which resets the bar and shows
					// the start time.
					position = intent.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.updateTextView(TimeFormatter.format(position));
				} else {
					position = intent.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION",0);
					radio.updateTextView(TimeFormatter.format(position));
				}

			} else if ("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Update status text
				statusText = intent.getStringExtra(
						"com.mivorio.dev133737.app131212.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the "no track" placeholder; when the service is
				// stopped and a real title is showing, the title is blanked instead, matching the
				// Stopped case above.
				if (statusText == null || statusText.length() == 0) {
					statusText = radio.getString(R.string.no_track);
				} else if (radio.audioService != null) {
					if (radio.audioService.getState() == PlaybackState.Stopped) {
						if(radio.statusText != null &&
								!radio.statusText.equals(radio.getString(R.string.no_track))) {
							statusText = "";
						}
					}
				}
				radio.setTrackTitle(statusText);
			} else if ("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update
			} else if ("com.mivorio.dev133737.app131212.broadcast.ERROR"
					.equals(action)) {
				// Display error messages to the user
				errorMsg = intent
						.getStringExtra("com.mivorio.dev133737.app131212.extra.ERROR_MESSAGE");
				// A broadcast without an error message leaves the current title unchanged.
				if (errorMsg != null) {
					radio.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
