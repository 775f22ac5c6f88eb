/*
 * Turns broadcasts from the audio service into updates of the Radio9511 screen. State changes set
 * the play/pause buttons, the loading indicator, the seek bar, the time text and the title.
 * Position changes move the seek bar and time text, and now-playing text or error broadcasts
 * replace the title. All of it runs only while the service is playing this activity's playlist.
 * The receiver writes the activity's package-private fields directly, so it is registered in the
 * activity's onStart and unregistered in onStop.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Provides feedback from the audio service as to the status of playback. */
public class Radio9511$AudioServiceReceiver extends BroadcastReceiver 
{
	/**
	 * Screen whose views and service reference each broadcast reads and changes; fixed at
	 * construction.
	 */
	final Radio9511 activity;

	public Radio9511$AudioServiceReceiver(final Radio9511 activity) 
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Only react while the service is playing this activity's playlist.
		if (activity.isPlayingThisPlaylist())
		{
			BaseAdapter adapter;
			if ("com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED".equals(action))
			{
				String stateStr = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.STATE");
				intent.getIntExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlaybackState constant, and NullPointerException when the STATE extra is
				// missing.
				PlaybackState state = PlaybackState.valueOf(stateStr);
				switch (state)
				{
				case Preparing:
					// Set the title to show the current track title while buffering/preparing.
					if (activity.audioService != null)
					{
						activity.setTrackTitle(
							activity.audioService.getNowPlayingText());
					}
					// Passing true hides play and shows pause only when isPlayingThisPlaylist also
					// holds, which the enclosing check has already established.
					activity.updatePlayPauseButtons(true);
					if (activity.loadingIndicator != null)
					{
						if (activity.currentTimeView != null)
						{
							// The repeating timer is stopped before the time view is forced
							// visible, so a toggle still pending from the timer cannot leave the
							// time text hidden. Nothing changes unless both objects exist.
							activity.loadingIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
						
				case Playing:
					activity.updatePlaybackUi();			
					activity.updatePlayPauseButtons(true);
					if (activity.loadingIndicator != null)
					{
						if (activity.currentTimeView != null)
						{
							activity.loadingIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;

				case Stopped:
					// Reset the seek bar and timing text.
					if (activity.seekBar == null)
					{
						// onStop clears the seek bar reference, so a stop broadcast after a
						// restart looks the view up again before resetting it to 0.
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.loadingIndicator != null)
					{
						if (activity.currentTimeView != null)
						{
							activity.loadingIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					// The title is blanked unless it already shows the no-track string, so that
					// placeholder stays once it is set.
					if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.loadingIndicator != null)
					{
						// Paused restarts the repeating timer, which keeps running until a later
						// Preparing, Playing or Stopped broadcast stops it.
						activity.loadingIndicator.start();
					}
					break;

				default:
					break;
				}
					
				// The rows are redrawn after every state change, whichever case ran, so the list
				// shows the new current track and state.
				adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing SEEK_POSITION extra counts as 0. The same value is the seek-bar
					// progress and the input to TimeFormatter.format.
					int progress = intent.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);
					activity.setCurrentTime(TimeFormatter.format(progress));
				}
				else
				{
					// Without a seek bar, only the time text is updated from the position.
					int secs = intent.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(secs));
				}
			}
			else if ("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String trackTitle = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track string. A real text is replaced by ""
				// when the service reports Stopped and the title is not already the no-track
				// string.
				if (trackTitle == null || trackTitle.length() == 0)
				{
					trackTitle = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null &&
					activity.audioService.getState() == PlaybackState.Stopped && 
					activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					// Playback is stopped, so clear the title.
					trackTitle = "";
				}
				activity.setTrackTitle(trackTitle);
			}
			else if ("com.mivorio.dev133737.app131212.broadcast.ERROR".equals(action))
			{
				String errorMsg = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.ERROR_MESSAGE");
				// A missing message leaves the current title unchanged.
				if (errorMsg != null)
				{
					activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
