/*
 * Hosts a list-based radio player screen. It shows a playlist of tracks and sends play, pause,
 * stop, previous and next requests to a bound AudioService as start intents. Playback changes come
 * back through the three receiver classes it registers in onStart and removes in onStop. The
 * playlist is either built directly from resource arrays or, when expandable, loaded, expanded and
 * saved by Radio63386_PlaylistManager, whose results arrive as broadcasts. Package-visible fields
 * such as playlist, audioService, seekBar, progressTimer and statusText are the state shared with
 * the receivers, connection objects and timers.
 */
package com.mivorio.dev133737.app131212;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * A simple media player that plays through a playlist of audio files
 * stored as assets.
 */
public class Radio63386 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Default filename for the playlist JSON
	 */
	private final static String PLAYLIST_FILENAME = "Radio63386_playlist.json";

	/**
	 * Static, so the value is shared by every instance of the activity in the process.
	 */
	static boolean autoPlayEnabled = true;

	/**
	 * Base path for media files
	 */
	private final static String FILES_PATH = "Radio63386/radio_playlist_131212_133737_63386";

	/**
	 * String Resource IDs of data for each track
	 */
	private final static int FILES_ARRAY_ID = R.array.Radio63386_track_files;
	/**
	 * The four array IDs travel together: to the playlist manager in expandPlaylist, and to
	 * PlaylistExpander.setTracks in onCreate in the order files, titles, descriptions, types.
	 */
	private final static int TITLES_ARRAY_ID = R.array.Radio63386_track_titles;
	private final static int DESCRIPTIONS_ARRAY_ID = R.array.Radio63386_track_descriptions;
	private final static int TYPES_ARRAY_ID = R.array.Radio63386_track_types;

	/**
	 * Type of player to use
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Whether the playlist is read/writable
	 */
	private boolean playlistExpandable;

	/**
	 * Checks whether home-as-up navigation applies
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	/**
	 * UI component identifiers
	 */
	TextView currentTimeView;
	/**
	 * The buttons are looked up lazily wherever they are used, so a null field only means the
	 * lookup has not happened yet.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * onStop sets this to null, and the audio receiver looks it up again when playback stops.
	 */
	SeekBar seekBar;
	/**
	 * -1 means the navigation index has not been read yet; onCreate fills it from ActionBarHelper.
	 */
	int lastActionPosition = -1;

	/**
	 * One toast is created and reused, so a new status message replaces the text of the previous
	 * one instead of queuing another toast.
	 */
	private Toast statusToast = null;

	/**
	 * Playlist management
	 */
	Playlist playlist;
	/**
	 * Added to list positions to turn them into playlist indexes in the list-click and
	 * context-menu handlers.
	 */
	private int listOffset;
	/**
	 * True only for a fresh creation without saved state; refreshListAdapter uses it to start
	 * track 0 once and then clears it.
	 */
	boolean firstStart;

	/**
	 * Audio service management
	 */
	AudioService audioService;
	/**
	 * onStop unbinds only when serviceBound is true and then clears both flags. bindRequested
	 * stops onStart and playTrack from binding again while a bind is still pending.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean blinkVisible = false;
	/**
	 * The last text given to setTrackTitle. The receivers compare it with the "no track" string,
	 * and it is saved across recreation.
	 */
	String statusText;

	/**
	 * Intent receiver to relay messages from the audio service to the UI
	 */
	private Radio63386$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Intent receiver to relay messages from the ringtone writer service to
	 * the UI
	 */
	private Radio63386$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Intent receiver to relay messages from the playlist manager service to
	 * the UI
	 */
	private Radio63386$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Whether the user can choose a file to save as ringtone
	 */
	private boolean ringtoneEnabled = false;

	/**
	 * Whether the user can choose a file to save as notification sound
	 */
	private boolean notificationEnabled = false;

	/**
	 * Whether the user can choose a file to save as alarm sound
	 */
	private boolean alarmEnabled = false;

	/**
	 * Whether the user can choose to share a file
	 */
	private boolean shareEnabled = true;

	/**
	 * Whether the action provider (if present) is enabled in the action bar
	 */
	private boolean shareProviderEnabled = false;

	/**
	 * Used to run action on UI thread
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Retain list state for redisplay after screen rotation
	 */
	private Parcelable savedListState;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	private MenuItem refreshMenuItem;
	/**
	 * refreshPending records a spinner request made before the refresh menu item existed.
	 * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item at all. Both
	 * survive recreation through the saved state.
	 */
	private boolean refreshPending;
	private boolean needRefreshAction;

	/**
	 * Task to expand the song list
	 */
	Radio63386CacheRefreshTask expandTask;

	/**
	 * Controls for the track information popup
	 */
	private View trackInfoView;
	/**
	 * The track-info dialog's contents and scroll offset are kept in these fields and saved in
	 * onSaveInstanceState so the dialog can be refilled after recreation.
	 */
	int trackInfoScrollY;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * The track whose information is being fetched. It is set before showDialog(3) so
	 * onPrepareDialog can load it, and a non-null value restored in onCreate marks the dialog as
	 * pending.
	 */
	AudioItem pendingTrackInfoItem;

	/**
	 * Task to retrieve track information
	 */
	CancelableTask trackInfoLoader;

	CacheManager trackInfoReadyTask;

	/**
	 * Audio cache service to provide knowledge of tracks that were previously
	 * downloaded to local storage.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Connection to the audio service
	 */
	private ServiceConnection audioConnection = new Radio63386AudioConnection(this);

	/**
	 * Connection to the audio cache service
	 */
	ServiceConnection cacheConnection = new Radio63386CacheConnection(this);

	/**
	 * Whether bound to the audio cache service
	 */
	boolean pendingRestore;

	/**
	 * Timer that toggles the current time display while playback is paused.
	 */
	RepeatingTimer progressTimer = new RepeatingTimer(new Radio63386VisibilityToggle(this));

	/**
	 * Updates media progress indicator
	 */
	Runnable progressUpdater = new Radio63386ProgressUpdater(this);

	/**
	 * Builds the "listening to" text for a track: its title with artist,
	 * album and year, followed by its URL when the track has a subtitle.
	 *
	 * @param item
	 *            The track of interest
	 * @return Description of the provided track
	 */
	private String buildNowPlayingText(AudioItem item) {

		// Starts empty, so a null item yields the "listening to" string formatted with an empty
		// name.
		String trackName = "";
		String url;
		StringBuilder trackNameText;

		// Build track text
		if (item != null) {
			trackName = item.getTitle();
			if ((trackName != null) && (trackName.length() > 0)) {
				String tempName;

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);

				// Only the parts that are present go in the brackets, comma-separated: title
				// "Song" with artist "A", no album and year "1999" becomes "Song (A, 1999)"; with
				// only album "B" it becomes "Song (B)".
				if (hasArtist || hasAlbum || hasYear) {
					tempName = trackName + " (";
					if (hasArtist) {
						tempName += artist;
						if (hasAlbum) {
							tempName += ", " + album;
						}
						if (hasYear) {
							tempName += ", " + year;
						}
					} else if (hasAlbum) {
						tempName += album;
						if (hasYear) {
							tempName += ", " + year;
						}
					} else if (hasYear) {
						tempName += year;
					}
					trackName = tempName + ")";
				}
				// Remote tracks get their URI appended after a space.
				if (item.isRemote()) {
					trackNameText = new StringBuilder(trackName);
					if (trackNameText.length() > 0) {
						trackNameText.append(" ");
					}
					trackNameText.append(item.getUri());
					trackName = trackNameText.toString();
				}
			} else {
				// An untitled item falls back to its URI, or to an empty name when it has no URI
				// either.
				url = item.getUri();
				if (url != null && url.length() > 0) {
					trackName = item.getUri();
				} else {
					trackName = "";
				}
			}
		}

		return getString(R.string.listening_to, trackName);
	}

	/**
	 * Sets the track as a ringtone, alarm sound, or notification tone.
	 *
	 * @param position
	 *            Index of the file in the playlist
	 * @param setType
	 *            Type of sound to set (RingtoneManager.TYPE_*)
	 */
	private void setAsSound(int position, int setType) {

		AudioItem item;
		Intent intent;

		// The ringtone service needs external storage mounted; otherwise the toast names the
		// requested sound type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {

				// Get the track description
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}

				if (item != null) {
					// Can't set a live stream as a sound
					if (item.getSourceType().isLiveStream()) {
						Toast.makeText(
								Radio63386.this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(setType)), Toast.LENGTH_LONG)
								.show();
					} else {

						// Don't set a music file to the ringtone if there is
						// no cell radio
						boolean hasPhone = true;
						// Only a reported PHONE_TYPE_NONE counts as having no phone; a missing
						// TelephonyManager is treated as a phone being present.
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (manager != null) {
							if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
								hasPhone = false;
							}
						}

						// Only ringtones are blocked on devices without a phone; notification and
						// alarm sounds go through. The service receives the item, the playlist
						// folder and the RingtoneManager type.
						if (hasPhone || (setType != RingtoneManager.TYPE_RINGTONE)) {
							intent = new Intent(Radio63386.this, SetRingtoneService.class);
							intent.putExtra(
									"com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra(
									"com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_TYPE", setType);
							startService(intent);
						} else {
							Toast.makeText(
									Radio63386.this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}

					}
				} else {
					Toast.makeText(Radio63386.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio63386.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					Radio63386.this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(setType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Redisplays the playlist file listing (possibly after an update of the
	 * playlist data) and optionally begins playback.
	 *
	 * @param listView
	 *            The list view to update
	 */
	void refreshListAdapter(ListView listView) {

		SharedPreferences settings;
		int listIndex;
		int listTop;

		// A null list view does nothing at all, including the first-start playback.
		if (listView != null) {

			// Change the list adapter to show the new data
			if (getListAdapter() == null) {
				// The first call creates the adapter; later calls swap the playlist into the
				// existing adapter so the list keeps its view.
				setListAdapter(new PlaylistAdapter(Radio63386.this, playlist,
						R.layout.audio_list_row_radio63386));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// The scroll position comes from savePlaylistState; with nothing saved both values are
			// 0, which shows the top of the list.
			settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				listIndex = settings.getInt("listIndex", 0);
				listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// One time only, start the first track
			if (firstStart && (playlist != null) && (audioService != null)) {
				playTrack(0);
				firstStart = false;
			}
		}
	}

	/**
	 * Sets the playlist mode. If set to shuffle mode, tracks are played in
	 * random order. In sequential mode tracks are played in the order
	 * specified in the playlist.
	 *
	 * @param playlistMode
	 *            Sequential or shuffle mode for the playlist
	 * @param message
	 *            Status to be provided to the user
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {

		SharedPreferences settings;
		SharedPreferences.Editor editor;
		Playlist serviceList;

		// The activity's list and the service's list can be different objects, so the mode is set
		// on both.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		serviceList = (audioService) != null ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlaylistMode(playlistMode);
		}

		// The enum name is stored so it can later be turned back into a constant with valueOf.
		settings = getSharedPreferences("com.mivorio.dev133737.app131212.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		// Menu selections pass null here, so only the indicator buttons produce a toast.
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode: no repeat, repeat of the current song, or repeat
	 * of the whole playlist.
	 *
	 * @param repeatMode
	 *            No repeat, single song, or entire playlist
	 * @param message
	 *            Status to be provided to the user
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {

		SharedPreferences settings;
		SharedPreferences.Editor editor;

		if (audioService != null) {
			// The service and the displayed playlist both get the repeat mode, and it is persisted
			// as the enum name like the playlist mode.
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		settings = getSharedPreferences("com.mivorio.dev133737.app131212.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Informs the user about system status
	 *
	 * @param message
	 *            Status to display to the user
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			// Created once with empty text; later calls only replace the text and show it again.
			if (statusToast == null) {
				statusToast = Toast.makeText(Radio63386.this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Shows the play or the pause button depending on the playback state.
	 *
	 * @param playing
	 *            Whether a song is currently playing
	 */
	void updatePlayPauseButtons(boolean playing) {

		// Only counts as playing when the service plays this playlist
		playing = playing && isPlaylistPlaying();

		// Exactly one of play and pause ends up visible. For example, if playing is true but the
		// service plays another playlist, the play button is shown.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (!playing) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts playback of the given track. If the audio service is not yet
	 * bound to the Activity, binding is started.
	 *
	 * @param position
	 *            Index of the track in the playlist
	 */
	private void playTrack(int position) {

		Intent intent;

		if (playlist != null) {
			// The index is set on the activity's list first, so the service receives the list
			// already pointing at the chosen track.
			playlist.setCurrentIndex(position);
		}

		// Requires the list adapter to be set, as refreshListAdapter does before its own call; the
		// item is only used to skip positions the adapter maps to null.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				// The service gets this playlist and is refreshed before the play intent, so
				// TRACK_INDEX refers to this list; automatic play is switched off for this start.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX", position);
				startService(intent);

				// Clearing the view reference makes the next updateNowPlaying reload the title
				// from the service, since it only sets the title when this is null.
				trackTitleView = null;

				// The play intent also serves as the bind intent when no binding exists yet;
				// otherwise the UI is updated at once. Nothing at all happens while audioService
				// is null.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Updates the current time field to reflect how long the current song has
	 * been playing.
	 *
	 * @param positionText
	 *            Description of current progress, e.g. "1:10" for minute 1 and
	 *            second 10
	 */
	void loadScrollPos() {
		trackInfoLoader = null;
	}

	void cancelInfoTask() {
		pendingTrackInfoItem = null;
	}

	void showTrackInfo() {
		trackInfoScrollY = 0;
	}

	void updateTextView(String positionText) {

		// Looked up lazily because the controls are inflated from a view stub in onCreate.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(positionText);
		}
	}

	/**
	 * Shows the given text as the current track title.
	 *
	 * @param title
	 *            Text describing the current track
	 */
	void setTrackTitle(String title) {

		// Recorded even when no title view is found, so onSaveInstanceState still keeps the text.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Maps the sound type to a human-readable name, e.g. "ringtone" for type
	 * {@link RingtoneManager#TYPE_RINGTONE}.
	 *
	 * @param soundType
	 *            Sound type to translate {@link RingtoneManager#TYPE_RINGTONE},
	 *            {@link RingtoneManager#TYPE_NOTIFICATION}, or
	 *            {@link RingtoneManager#TYPE_ALARM}
	 * @return Name of the provided type
	 * @throws IllegalArgumentException
	 *             A non-standard sound type was provided
	 */
	private String getSoundTypeName(int soundType) {

		String result;

		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;

		default:
			// setAsSound, the only caller, passes only the three RingtoneManager types handled
			// above.
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return result;
	}

	/**
	 * Asks the playlist manager to expand the playlist.
	 */
	final void expandPlaylist() {

		Intent intent = new Intent(
				"com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.action.EXPAND", null, this,
				Radio63386_PlaylistManager.class);
		// The list is built without tracks, unlike the one in onCreate; the resource array IDs
		// travel alongside it in the intent. Repeat is always OFF and the shuffle mode is the
		// current one.
		Playlist list = new PlaylistExpander(this)
				.setFolder(FILES_PATH)
				.setAdvanceMode(AdvanceMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName()).build();
		// When no list can be built, the current playlist is simply redisplayed.
		if (list != null) {
			intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", list);
			intent.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.FILES_RES_ID", FILES_ARRAY_ID);
			intent.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.TITLES_RES_ID", TITLES_ARRAY_ID);
			intent.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					DESCRIPTIONS_ARRAY_ID);
			intent.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.TRACK_TYPES_RES_ID", TYPES_ARRAY_ID);
			intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner is hidden again by the playlist manager receiver on PLAYLIST_EXPANDED or
			// an ERROR_EXPANDING error.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Determines what playlist mode is in effect.
	 *
	 * @return Shuffle or sequential play order
	 */
	final PlaylistMode getPlaylistMode() {

		PlaylistMode mode = null;

		if (mode == null) {
			// The displayed playlist wins, then the service's mode, then SEQUENTIAL when neither
			// exists.
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Call this method to store the list view state so it can be restored
	 * later.
	 */
	private void savePlaylistState() {

		SharedPreferences settings;
		SharedPreferences.Editor editor;
		// The first visible row and its pixel offset (0 when the list has no children) let
		// refreshListAdapter restore the exact scroll position.
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = view == null ? 0 : view.getTop();

		settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlaybackState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Tests whether the playlist that the audio service is playing matches
	 * the playlist displayed by this Activity.
	 *
	 * @return Whether the playing playlist is this one
	 */
	final boolean isPlaylistPlaying() {
		// False when either side is missing; otherwise Playlist.isSameAs decides whether both are
		// the same list.
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Tests whether a downloaded copy of the given track exists.
	 *
	 * @param url
	 *            Location of the track
	 * @return Whether the cached file exists
	 */
	boolean isCached(String url) {
		// False for a missing URL or an unbound cache service; otherwise true only if a file
		// exists at the cache path for that URL.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * Hands a new playlist to the audio service. When the service plays a
	 * matching playlist, the playing track stays selected in the new one.
	 *
	 * @param newList
	 *            The playlist to pass on
	 */
	void updateServicePlaylist(Playlist newList) {
		// Does nothing without a service or a new list. A service with no playlist just receives
		// the new one.
		if (audioService != null && newList != null) {
			Playlist oldList = audioService.getPlaylist();
			if (oldList != null) {
				// Clear the playlist cache
				Playlist.clearCache();

				// Index carrying is skipped when the service already plays the activity's
				// playlist. When it plays a list that matches neither that one nor newList, the
				// method returns and the service keeps its own queue.
				if (!oldList.isSameAs(playlist)) {
					if (!oldList.isSameAs(newList)) {
						return;
					}
					// The old index is trusted only if it points at the item the service is
					// playing; otherwise the playing item is searched in the new list, first as an
					// item and then by URI. For example, a track playing at index 4 that now sits
					// at index 6 makes 6 the new current index.
					int trackIndex = oldList.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameItem(oldList.getItem(trackIndex), audioService.getCurrentItem())) {
						// Find the index of the playing track
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							trackIndex = newList.indexOf(current);
							if (trackIndex == -1) {
								trackIndex = newList.indexOf(current.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					// A -1 from the search leaves newList's own current index unchanged.
					if (newList.isValidIndex(trackIndex)) {
						newList.setCurrentIndex(trackIndex);
					}
				}

				// The new list takes over the service's playback state.
				newList.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}

	private Intent buildShareIntent() {

		String message = "";
		String title;
		String subtitle;
		StringBuilder builder;
		AudioItem current;
		Intent intent;

		// With an active service, the message uses the now-playing text unless it is empty or the
		// "no track" placeholder; remote items also get their URI appended.
		if (audioService != null && audioService.isActive()) {
			title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}

			current = audioService.getCurrentItem();
			if (current != null) {
				if (current.isRemote()) {
					subtitle = current.getUri();
					builder = new StringBuilder(message);
					if (builder.length() > 0) {
						builder.append(" ");
					}
					builder.append(subtitle);
					message = builder.toString();
				}
			}

		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			// Try to get the current list item for a better message
			message = buildNowPlayingText(playlist.getCurrentItem());
		}

		// If playback is stopped and there is no item selected in the list,
		// use a canned message
		if (message.length() == 0) {
			message = getString(R.string.listening_to,
					ActionBarHelper.getTitle(
							this, lastActionPosition));
		}

		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);

		return intent;
	}

	/**
	 * Swaps the refresh menu item with a progress indicator
	 */
	private void showRefreshProgress() {

		// Before the options menu exists there is no item to swap, so the request is remembered
		// and onCreateOptionsMenu calls this again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Swaps the progress indicator with the refresh menu item
	 */
	final void hideRefreshProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		// Clearing the pending flag also cancels a spinner that was requested before the menu
		// existed.
		refreshPending = false;
	}

	/**
	 * Updates UI fields that display the state of playback: the current
	 * position, the track title and the play/pause buttons.
	 */
	final void updateNowPlaying() {

		int position;

		// Nothing is updated while the service plays another playlist.
		if ((audioService != null) && isPlaylistPlaying()) {
			if (audioService.isActive()) {
				// The title is reloaded only when the view reference was cleared, as playTrack and
				// onStop do; otherwise texts set by the receivers stay in place.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				position = audioService.getPosition();
				// A position of -1 shows as "0:00".
				if (position != -1) {
					updateTextView(TimeFormatter.format(position));
				} else {
					updateTextView("0:00");
				}

				// Start the timer to update the current time
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				updateTextView("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Write playlist to external storage.
	 */
	final void savePlaylist() {

		Intent intent = new Intent(
				"com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.action.SAVE", null, this,
				Radio63386_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {

		Intent intent;

		if (view != null) {
			final int id = view.getId();

			if (id == R.id.play) {
				// Plays the playlist's current index, or 0 without a playlist, passing the same
				// player type extra that onStart binds with.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					// Start playing the current track
					intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 3);
					startService(intent);

					// Track the play event
					Analytics.trackEvent("Radio", "Play", "Radio63386");
				}
			} else if (id == R.id.pause) {

				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}

			} else if (id == R.id.stop) {
				if (audioService != null) {
					// Stop playback immediately
					intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {

				// When the service plays this playlist it moves to the previous track; otherwise
				// only the selection in the displayed list moves and the rows are redrawn.
				if (isPlaylistPlaying()) {
					intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {

					// Not playing, so just select the new current track
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(Radio63386.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}

			} else if (id == R.id.next) {

				if (isPlaylistPlaying()) {
					intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {

					// Not playing, so just select the new current track
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(Radio63386.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}

			} else if (id == R.id.indicator_shuffle_box) {

				// Toggle shuffle mode
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(
							PlaylistMode.SHUFFLE,
							"Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {

				// Get the current repeat mode
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}

			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {

		boolean result;
		int itemIndex;

		// Items without an id go to the default handler
		final int id = menuItem.getItemId();

		// Items with id -1 go to the default handler.
		if (id != -1) {
			result = true;

			// Menu item ids are list positions, as set in onCreateContextMenu, so listOffset turns
			// them back into playlist indexes: offset 0 and row 3 give index 3.
			itemIndex = listOffset + id;

			switch(menuItem.getGroupId()) {
				case 1: // Ringtone
					// Each feature flag is checked again, matching the check made when the menu
					// was built.
					if (ringtoneEnabled) {
						setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2: // Notification sound
					if (notificationEnabled) {
						setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3: // Alarm sound
					if (alarmEnabled) {
						setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4: // Share
					if (shareEnabled) {
						Intent intent;
						if (playlist != null) {
							AudioItem item = playlist.getItem(itemIndex);
							if (item != null) {
								String message = buildNowPlayingText(item);
								// An empty description falls back to the action bar title, as in
								// buildShareIntent.
								if (message.length() == 0) {
									message = getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, lastActionPosition));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, message);
							} else {
								Toast.makeText(Radio63386.this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
								intent = null;
							}
						} else {
							Toast.makeText(Radio63386.this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;

				case 6: // Track information
					if (playlist != null) {
						AudioItem item = playlist.getItem(itemIndex);
						if (item != null) {
							item.getSourceType().isLiveStream();
							// The item must be stored before showDialog(3), because
							// onPrepareDialog reads it to start loading the track information.
							pendingTrackInfoItem = item;
							showDialog(3);
						}
					}
					break;

				case 11: // Download and play
					if (playlist != null) {
						AudioItem item = playlist.getItem(itemIndex);
						if (item != null) {

							// Only download playable media
							if (item.isCacheable() && !item.getSourceType().isLiveStream()) {

								if (audioCacheService != null) {
									audioCacheService
											.download(
													item.getUri(), false, true);
								} else {
									// Invoke the service
									Intent intent = new Intent(
											"com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD",
											null, this,
											AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev133737.app131212.extra.FROM_URI",
											item.getUri());
									intent.putExtra(
											"com.mivorio.dev133737.app131212.extra.AUTOPLAY",
											true);
									startService(intent);
								}

								Analytics.trackEvent("Radio", "Play",
										"Radio63386");
							}
						}
					}
					break;

				case 12: // Download in the background
					if (playlist != null) {
						AudioItem item = playlist.getItem(itemIndex);
						if (item != null) {

							// Only download playable media
							if (item.isCacheable() && !item.getSourceType().isLiveStream()) {

								if (audioCacheService != null) {
									audioCacheService
											.download(
													item.getUri(), false, false);
								} else {
									// Invoke the service
									Intent intent = new Intent(
											"com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD",
											null, this,
											AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev133737.app131212.extra.FROM_URI",
											item.getUri());
									intent.putExtra(
											"com.mivorio.dev133737.app131212.extra.AUTOPLAY",
											false);
									startService(intent);
								}
							}
						}
					}
					break;

				case 13: // Cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem item = playlist.getItem(itemIndex);
						if (item != null) {
							audioCacheService.cancelDownload(item.getUri());
						}
					}
					break;

				case 14:
					playTrack(itemIndex);
					Analytics.trackEvent("Radio", "Play",
							"Radio63386");
					break;

				case 15:
					playTrack(itemIndex);
					Analytics.trackEvent("Radio",
							"Play", "Radio63386");
					break;

				case 16: // Pause
					// Pause and stop apply only when this row is the current track of the playlist
					// the service is playing.
					if ((audioService != null)
							&& (playlist != null)
							&& (playlist.isSameAs(audioService
							.getPlaylist()) && playlist
							.isCurrentIndex(itemIndex))) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(
								audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
					break;

				case 17: // Stop
					if ((audioService != null)
							&& (playlist != null)
							&& (playlist.isSameAs(audioService
							.getPlaylist()) && playlist
							.isCurrentIndex(itemIndex))) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(
								audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
					break;

				case 18: // Restart from the beginning
					if (audioService != null && playlist != null) {
						boolean changed;
						// For the playing row, the service position and the stored progress are
						// both reset; for any other row only the cache service's stored progress
						// is reset. The list is redrawn whenever either happened.
						if (playlist.isSameAs(audioService
								.getPlaylist()) && playlist
								.isCurrentIndex(itemIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPosition();

							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getItemUri(itemIndex), 0);
							}
							changed = true;
						} else if (audioCacheService != null) {
							// Reset progress
							audioCacheService.setProgress(
									playlist.getItemUri(itemIndex), 0);
							changed = true;
						} else {
							changed = false;
						}

						if (changed) {
							// Update the list display
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					break;

				case 19: // Delete download
					if (playlist != null) {
						AudioItem item = playlist.getItem(itemIndex);
						if (item != null) {
							// Uses the bound cache service when available, otherwise a DELETE
							// intent to the same service.
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(item
										.getUri());
							} else {
								// Ask service to delete the file
								Intent intent = new Intent(
										"com.mivorio.dev133737.app131212.AudioCache.action.DELETE",
										null, this, AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev133737.app131212.extra.FROM_URI",
										item.getUri());
								startService(intent);
							}
						}
					}
					break;

				default:
					result = super.onContextItemSelected(menuItem);
					break;
			}

		} else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

	/**
	 * Initializes the view. <tt>savedInstance</tt> may contain previous data if
	 * the Activity is being recreated (e.g. due to screen rotation).
	 *
	 * @param savedInstance
	 *            The data most recently supplied in onSaveInstanceState(Bundle)
	 *            or null
	 */
	@Override
	public void onCreate(Bundle savedInstance) {

		ListView listView;
		ViewStub controlsStub;
		View controlsStubView;
		long maxAge;
		Intent intent;
		View backgroundFilter;
		boolean showTrackInfoDialog = false;

		super.onCreate(savedInstance);
		// The layout must be set before any of the lookups below.
		setContentView(R.layout.audio_list);

		// Describe widgets to display to the user
		controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			// With NO_ID as the inflated id, the inflated controls keep their own id; if inflation
			// returns null the stub is hidden.
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);

			controlsStubView = controlsStub.inflate();
			if (controlsStubView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controlsStubView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A color that cannot be parsed leaves the title's default color.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Keep the default color
					}
				}
			}
		}

		// Find the UI components
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}

		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// Analytics
		Analytics.init(this);

		// Restore earlier activity state
		if (lastActionPosition == -1) {
			lastActionPosition = ActionBarHelper.getNavigationIndex(this);
		}

		// Setup the action bar and its menu
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean shouldUseHomeAsUp = homeAsUpChecker.shouldUseHomeAsUp(this,
					"button_grid");
			ActionBarHelper.configure(actionBar, false, shouldUseHomeAsUp);
			ActionBarHelper.setupNavigation(actionBar, lastActionPosition);
		}

		listView = getListView();
		registerForContextMenu(listView);

		// Set background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BackgroundImageHelper.setImage(backgroundImage, getResources(), R.drawable.radio63386_background_image);
		}

		// Decorate the background if possible
		backgroundFilter = findViewById(R.id.background_frosting);
		if (backgroundFilter != null) {
			backgroundFilter.setBackgroundColor(0x7F333333);
		}

		// Restore state if the Activity was being recreated
		if (savedInstance != null) {

			// Track-info dialog state and the status text come back from the saved bundle; a
			// pending info item means the loading dialog was open.
			showingTrackInfo = savedInstance.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstance.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				showTrackInfoDialog = true;
			}
			trackTitle = savedInstance.getString("TrackInfoTitle");
			trackAlbum = savedInstance.getString("TrackInfoAlbum");
			trackArtist = savedInstance.getString("TrackInfoArtist");
			trackYear = savedInstance.getString("TrackInfoYear");
			trackShoutcast = savedInstance.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstance
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstance.getInt("TrackInfoScrollY", 0);
			statusText = savedInstance.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshPending = savedInstance.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstance.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstance.getBoolean("PlaylistIsExpandable");
		}

		// The playlist needs to be loaded since this activity was just
		// created.
		firstStart = savedInstance == null;

		// When the manager is idle, an expandable playlist is requested through a LOAD intent
		// whose result arrives through the playlist manager receiver; otherwise the playlist is
		// built from the resource arrays and shown at once.
		if(!Radio63386_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this,
                    TYPES_ARRAY_ID, FILES_ARRAY_ID);
            if (playlistExpandable) {

                needRefreshAction = true;

                // Load the saved playlist, accepting any age while track
                // information is being shown
                if (!showingTrackInfo && !showTrackInfoDialog) {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                } else {
                    maxAge = 0;
                }

                intent = new Intent("com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.action.LOAD",
                        null, this, Radio63386_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
                        PLAYLIST_FILENAME);
                intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {

                playlist = new PlaylistExpander(this)
						.setFolder(FILES_PATH)
						.setTracks(this,
								FILES_ARRAY_ID, TITLES_ARRAY_ID,
								DESCRIPTIONS_ARRAY_ID, TYPES_ARRAY_ID)
						.setAdvanceMode(AdvanceMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
                refreshListAdapter(listView);
            }
		} else {
			// While the manager is still busy no new request is sent. A fresh creation recomputes
			// expandability, and an expansion in progress gets its spinner back.
			if(savedInstance == null) {
				// Determine if the playlist should be editable
				playlistExpandable = Playlist.isExpandable(this,
                        TYPES_ARRAY_ID, FILES_ARRAY_ID);
    			needRefreshAction = playlistExpandable;
			}

			if(Radio63386_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate();
		AdHelper.setupAds(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View selectedView,
									ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, selectedView, menuInfo);

		AdapterView.AdapterContextMenuInfo info;
		AudioItem item;

		// The cast holds because the context menu is registered only on the list view in onCreate.
		info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int itemIndex = info.position + listOffset;
		// An invalid index produces a menu with no items. Every item uses the list position as its
		// id, which onContextItemSelected turns back into a playlist index.
		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			item = playlist.getItem(itemIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {

		Dialog dialog;

		// Make the dialog box and configure the click handler
		switch (dialogId) {
		case 0: // About dialog
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		// The view inflated here is kept in trackInfoView and filled in onPrepareDialog.
		case 2: // Track information

			// Load the custom view
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			// Load the title
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio63386OkListener(this))
					.setOnCancelListener(
							new Radio63386CancelListener(this)).create();

			break;

		// Dialog 3 only shows an indeterminate spinner; onPrepareDialog starts the actual loading.
		case 3: // Retrieving track information
			ProgressDialog progress;

			dialog = new ProgressDialog(this);
			progress = (ProgressDialog) dialog;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Radio63386InfoCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater;

		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Without the share provider, the share item is removed from the menu.
		if (shareProviderEnabled) {
			// Initialize share menu item
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Add the navigation items
		ActionBarHelper.inflateCommonMenu(inflater, menu);

		// A spinner requested before the menu existed is applied now that the refresh item is
		// available.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			// Leaving the field null makes showRefreshProgress store requests as pending instead.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		ActivityTracker.onDestroy();
		super.onDestroy();

		// Terminate dialog to retrieve track information
		if (trackInfoLoader != null) {
			// The loader is cancelled so it does not run against a destroyed activity.
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;

		// Release the background image
		if (backgroundImage != null) {

			// Both drawables are cleared so the background image is not kept through this view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {

		int itemIndex;

		// Play the selected track
		itemIndex = listOffset + position;
		// A negative index is never played.
		if (itemIndex >= 0) {
			playTrack(itemIndex);
			Analytics.trackEvent("Radio", "Play",
					"Radio63386");
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			result = true;
			break;

		case R.id.refresh:
			// Regenerate the playlist
			savePlaylistState();
			expandPlaylist();
			Analytics.trackEvent("Radio",
					"Refresh", "Radio63386");
			Analytics.trackEvent("Radio",
					"Refresh", null);
			result = true;
			break;

		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			result = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(
					PlaylistMode.SHUFFLE,
					null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(
					PlaylistMode.SEQUENTIAL,
					null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}

			break;

		case R.id.goto_current_track:
			Toast.makeText(Radio63386.this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		}

		// Items not handled above are offered to the navigation helper, then to the superclass.
		if (!result) {
			// Is this a navigation request?
			result = ActionBarHelper.handleOptionsItem(this, item);

			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	@Override
	protected void onPause() {

		ActivityTracker.beforePause();
		ActivityTracker.onPause();

		super.onPause();

		// The list scroll position and the playlist state are written on every pause.
		savePlaylistState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {

		super.onPrepareDialog(dialogId, dialog);

		TextView tv;
		View heading;
		View line;
		if (dialogId == 2) {

			// Each section (artist, album, year, Shoutcast, description) shows its heading, line
			// and text together, or hides all three when the value is null or empty.
			if (showingTrackInfo && (trackInfoView != null)) {

				// Set the title
				tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						tv.setText(trackTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				// Update artist information
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null
						&& trackArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// Set the album information
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null
						&& trackAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// Update year information
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// Display Shoutcast information
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null
						&& trackShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				// Update description information
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted so it runs after the dialog has been
							// laid out.
							scrollView.post(new Radio63386ScrollRunnable(this,
									scrollView));
						}

					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (dialogId == 3) {

			// Obtain the media item to get information about it
			AudioItem item = pendingTrackInfoItem;

			if( item != null) {

				// Live streams are queried remotely by URI; assets are opened under the playlist
				// folder (folder "X" and URI "a.mp3" give "X/a.mp3"); any other item is read from
				// its URI string. trackInfoLoader holds the task so onDestroy can cancel it.
				if (item.getSourceType().isLiveStream()) {

					pendingTrackInfoItem = item;

					// Streaming audio
					RadioStreamInfoHandler63386 callback = new RadioStreamInfoHandler63386(this, item);

					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
					trackInfoLoader = remoteInfoTask;
					remoteInfoTask.execute(item.getUri());
				} else {

					pendingTrackInfoItem = item;
					Radio63386TrackInfoCallback localCallback = new Radio63386TrackInfoCallback(this, item);
					if (item.isAsset()) {
						// Local asset
						MetadataLoadTask task = new MetadataLoadTask(localCallback);
						trackInfoLoader = task;
						try {
							String filename = item.getUri();
							String _filename;
							String filePath = playlist != null ? playlist.getFolder() : null;
							if(filePath != null && ! "".equals(filePath)) {
								_filename = filePath + "/" + filename;
							} else {
								_filename = filename;
							}
							AssetFileDescriptor afd = null;
							afd = getAssets().openFd(_filename);
							task.execute(afd);
						} catch (IOException e) {
							// When the asset cannot be opened, both references are cleared and the
							// error is reported on the UI thread.
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio63386TrackInfoErrorTask(this, item));
							}
						}
					} else {
						// File on SD card
						MetadataLoadTask task = new MetadataLoadTask(localCallback);
						trackInfoLoader = task;
						task.execute(item.getUri());
					}
				}
			} else {

				// Schedule the dialog for removal
				if (uiHandler != null) {
					uiHandler.post(new Radio63386UnableToastTask(this));
				}

				Analytics.trackEvent("Radio",
						"Show Track Info", "Error (AudioItem null)");
			}
		} else if (dialogId == 0) {
			AboutDialogs.refreshAnalyticsNotice(dialog);
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Restore saved list state
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			// Cleared so that later resumes do not apply the same state again.
			savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Call super to record the view hierarchy
		super.onSaveInstanceState(savedInstanceState);

		View scrollView;

		// Save list state
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);

		// Save track information dialog contents
		if (pendingTrackInfoItem != null) {
			// Only a non-null item is saved; onCreate treats its presence as the loading dialog
			// being open.
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is read from the live dialog view when the dialog is showing;
				// otherwise the last stored value is not rewritten.
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackArtist);
		savedInstanceState.putString("TrackInfoYear", trackYear);
		savedInstanceState.putString("TrackInfoShoutcast",
				trackShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				refreshPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {

		super.onStart();

		Intent intent;

		ActivityTracker.onStart();

		ActionBarHelper.selectNavigationItem(getSupportActionBar(),
				lastActionPosition);

		// Get the player type to use.
		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind while the first is still pending; onStop clears it
		// after unbinding.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			intent = new Intent(
					"com.mivorio.dev133737.app131212.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and clears the field, so starts and stops stay paired.
		if (audioServiceReceiver == null) {
			// Monitor playback state change
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio63386$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			// Monitor ringtone creation
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio63386$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if(playlistManagerReceiver == null) {
			// Monitor playlist manager events
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev133737.app131212.Radio63386.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio63386$PlaylistManagerReceiver(this);
			if( playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the display in line with the service, which may have changed while the activity
		// was stopped.
		updateNowPlaying();

		Analytics.trackActivityStart(this, "Radio");
	}

	@Override
	protected void onStop() {

		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if( playlistExpandable && !Radio63386_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Terminate new playlist retrieval
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		// Stop tracking the audio service
		if(serviceBound) {
			// Unbinding happens only after a successful bind, and both flags are reset so the next
			// onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Stop monitoring UI updates
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Stop monitoring ringtone creation
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Stop monitoring the playlist manager
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear resources
		trackTitleView = null;
		seekBar = null;

		// A spinner still showing, or still pending, is cleared when the activity stops.
		hideRefreshProgress();

		ActivityTracker.onStop();

		Analytics.trackActivityStop(this);
	}

}
