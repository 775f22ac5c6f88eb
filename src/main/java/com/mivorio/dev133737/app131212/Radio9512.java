/*
 * Radio9512 is a list screen for a radio playlist that drives an audio service and an audio cache
 * service through intents and direct calls. onCreate either asks the playlist manager service to
 * load a saved playlist, whose result arrives through the playlist-manager receiver, or builds the
 * playlist directly from resource arrays. onStart binds the audio service and registers three
 * receivers, and onStop unregisters them again. Buttons, list taps and context items send play,
 * pause, stop, skip, cache and share requests. Playlist and repeat modes are mirrored on the
 * activity's playlist, the service's playlist and shared preferences.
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

public class Radio9512 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Set when bindService is requested and cleared together with serviceBound in onStop; onStart
	 * binds only while both are false.
	 */
	private boolean bindRequested = false;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;

    /**
     * Replaced in every onStart by PodcastPreferences.getPlayerType.
     */
    private PlayerType sourceType = PlayerType.STREAM;

    /**
     * Reused by showToast so that successive messages replace the visible text on one toast
     * instead of queueing new toasts.
     */
    private Toast toast = null;

    boolean serviceBound = false;

    /**
     * Item whose track info is requested through dialog 3. It is kept across recreation under the
     * GettingTrackInfo key and cleared in onDestroy or when an asset cannot be opened.
     */
    AudioItem pendingItem;
    /**
     * Result of Playlist.isExpandable for the track arrays. When true, the playlist comes from the
     * playlist manager and is saved in onStop.
     */
    private boolean playlistExpandable;
    Cancelable infoTask;
    boolean showingTrackInfo;
    /**
     * Remembers a spinner request made before the refresh menu item exists, so onCreateOptionsMenu
     * can replay it.
     */
    private boolean showRefreshProgress;
    /**
     * Whether the options menu keeps its refresh item; otherwise the item is removed.
     */
    private boolean needRefresh;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and dropped.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes. Because the field is private and never
     * assigned, it stays 0.
     */
    private int listOffset;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved only while that dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Track info fields are saved in onSaveInstanceState and read back in onCreate.
     * onPrepareDialog shows a row for each non-empty one.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Refresh menu item, null until the options menu is built or when the item is removed. While
     * it is null, spinner requests are deferred.
     */
    private MenuItem refreshItem;

    /**
     * When true, updateListAdapter plays track 0 once both the playlist and the service exist;
     * onCreate resets it to false.
     */
    boolean pendingAutoPlay;

    /**
     * Stays -1 until onCreate reads the navigation index from ActionBarHelper.
     */
    int themeId = -1;
	Playlist playlist;
	AudioService audioService;
	AudioCacheService cacheService;
	boolean cacheServiceBound;

	private Radio9512$SetRingtoneReceiver ringtoneReceiver;

    private Radio9512$AudioServiceReceiver audioServiceReceiver;
    private Radio9512$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    Radio9512CacheRefreshTask pendingTask;

    private TextView trackTitleView;
    CacheManager infoLoader;

    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Started while playback is paused and stopped for other states by the two receivers.
     */
    RepeatingTimer progressHelper = new RepeatingTimer(new Radio9512IconBlinkTask(this));
    /**
     * Posted with a one-second delay by updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater = new Radio9512ProgressUpdater(this);

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation and compared with no_track by the audio receiver.
     */
    String statusText;

    /**
     * Ringtone, notification and alarm context entries are added and handled only when their flag
     * is true; as initialised, only sharing is on.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareEnabled = false;

    boolean blinkVisible = false;

    /**
     * Handler of the thread that creates the activity; it posts the track info fallback and the
     * error toast.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioConnection = new Radio9512PlaybackServiceConnection(
			this);

    ServiceConnection cacheConnection = new Radio9512CacheServiceConnection(
			this);

	static boolean autoPlayEnabled = true;

	/**
	 * Builds the "listening to" text for an item. With a title, album, artist and year that are
	 * present are added in parentheses, and remote items also get their URI. Without a title, the
	 * URI alone is used, and a null item gives the template with an empty string. Example: title
	 * "Song", artist "Band", year "1999" on a remote item with URI u gives "Song (Band, 1999) u".
	 */
	private String describeItem(final AudioItem item)
	{
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description == null || description.length() <= 0) {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
			else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					description += " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							description += ", " + year;
						}
					}
					else if (hasArtist) {
						description += artist;
						if (hasYear) {
							description += ", " + year;
						}
					}
					else if (hasYear) {
						description += year;
					}
					description += ")";
				}
				if (item.isRemote()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}
	
	/**
	 * Asks SetRingtoneService to install the item at position as the given RingtoneManager sound
	 * type. It refuses with a toast when external storage is not mounted, there is no playlist,
	 * the index is invalid, the item is a live stream, or a ringtone is requested on a device
	 * without a phone radio.
	 */
	private void setAsSound(final int position, final int type)
	{
		final String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSourceType().isLiveStream()) {
						Toast.makeText(
								Radio9512.this,
								getString(R.string.unable_to_set_live_stream,
										soundTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else {
						TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone. Only devices reporting
						// PHONE_TYPE_NONE are refused, and only for the ringtone type.
						boolean isPhone = telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						if (isPhone || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent
							.putExtra(
									"com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else {
							Toast.makeText(
									Radio9512.this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast
					.makeText(Radio9512.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Radio9512.this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(
					Radio9512.this,
					getString(R.string.unable_to_set_no_external_storage,
							soundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist. It
	 * then restores the scroll position that saveListPosition stored, which is row 0 at offset 0
	 * if nothing was saved. A pending auto-play starts track 0 here only once, because the flag is
	 * cleared after playTrack.
	 */
	@SuppressWarnings("unchecked")
	void updateListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						Radio9512.this, playlist, R.layout.audio_list_row_radio9512));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingAutoPlay && playlist != null && audioService != null) {
				playTrack(0);
				pendingAutoPlay = false;
			}
		}
	}

	/**
	 * Applies the mode both to the activity's playlist and to the service's playlist, which may be
	 * different objects. It persists the mode name under PLAYLIST_MODE in the AudioActivity
	 * preferences file; a null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioPlaylist =
			audioService != null ? audioService.getPlaylist() : null;

		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev133737.app131212.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the mode is on disk before the toast appears.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets repeat on the service itself and on the activity's playlist, then persists it under
	 * REPEAT_MODE in the same preferences file used for PLAYLIST_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev133737.app131212.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Creates the shared toast on first use with empty text, then replaces its text on each call;
	 * an empty message is ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause instead of play only when asked to and the service holds this playlist; for any
	 * other playlist the play button stays visible. The buttons are looked up here if onCreate did
	 * not find them.
	 */
	void updatePlayButtons(final boolean showPause)
	{
		boolean pausing = showPause && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (pausing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (pausing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A track counts as cached only when the cache service is bound, the URI is non-empty and a
	 * file exists at the service's cache path for it.
	 */
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Marks position as current, hands the playlist to the service and starts the service's play
	 * action with TRACK_INDEX. It requires a list adapter to be set. A null item or an unbound
	 * service leaves only the index change. Clearing trackTitleView makes the next
	 * updateNowPlaying rewrite the title; that update runs at once when bound, otherwise binding
	 * is requested.
	 */
	private void playTrack(final int position)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem item = (AudioItem)adapter.getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent startService = new Intent(
					audioService.getPlayAction(), null,
					this, audioService.getClass());
			startService.putExtra(
					"com.mivorio.dev133737.app131212.extra.TRACK_INDEX",
					position);
			startService(startService);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(startService, audioConnection,
						BIND_AUTO_CREATE);
			}
			else {
				updateNowPlaying();
			}
		}
	}

	// Hands the given playlist to the audio service, keeping the service's current track and state
	final void syncServicePlaylist(final Playlist playlist)
	{
		if (audioService != null && playlist != null) {
			Playlist playerPlaylist = audioService.getPlaylist();
			if (playerPlaylist != null) {
				Playlist.clearCache();
				// When the service holds an equivalent playlist but not this very object, its
				// current track is located in the new list. The service's index is used if it
				// still points at the service's current item; otherwise the item is searched, then
				// its URI. Example: index 3 no longer matches and the item now sits at 5, so 5
				// becomes current; -1 is never applied.
				if (!playerPlaylist.isIdenticalTo(this.playlist)) {
					// A non-equivalent playlist returns here, leaving the service's playlist and
					// state untouched.
					if (!playerPlaylist.isSameAs(playlist)) {
						return;
					}
					int index = playerPlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameItem(
									playerPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						index = item != null ? playlist.indexOf(item) : -1;
						if (index == -1) {
							index = item != null ? playlist.indexOf(item.getUri()) : -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied on both the identical and the equivalent
				// paths.
				playlist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

	/**
	 * Looks up the clock view only if it is not cached yet; without the view the time is dropped.
	 */
	void setCurrentTime(final String time)
	{
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Returns the display name used in toasts; any type other than the three RingtoneManager types
	 * throws IllegalArgumentException.
	 */
	private String soundTypeName(int type) {
		String label;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}
	
	/**
	 * statusText is updated even when the view cannot be found, so it can still be saved and
	 * compared later.
	 */
	void setTrackTitle(final String title)
	{
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a playlist shell with the folder, automatic advance, the current shuffle mode and
	 * repeat OFF, without setting tracks. It sends the shell to the playlist manager with the four
	 * track resource arrays, the file name and a save-after-expanding flag, then shows the
	 * spinner. The reply returns as PLAYLIST_EXPANDED or ERROR. If no shell could be built, the
	 * list is still refreshed with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.action.EXPAND", 
				null, this, Radio9512_PlaylistManager.class);

		Playlist playlist = new PlaylistExpander(this)
		.setFolder("Radio9512/radio_playlist_131212_133737_9512")
		.setAdvanceMode(AdvanceMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwnerClass(getClass().getName())
		.build();
		if (playlist != null) {
			intent
			.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST",
					playlist);
			intent.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio9512_track_files);
			intent.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio9512_track_titles);
			intent
			.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio9512_track_descriptions);
			intent
			.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio9512_track_types);
			intent
			.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
					"Radio9512_playlist.json");
			intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshIndicator();
		}
		else {
			Toast.makeText(
					Radio9512.this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			updateListAdapter(getListView());
		}

	}

	/**
	 * Prefers the mode of the activity's playlist, then the mode of the service, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel top, which is 0 when no row is laid out, for
	 * updateListAdapter to restore. When a playlist exists, it also stores the playback state and
	 * the current index. These values go to the activity's own preferences, separate from the
	 * AudioActivity file used for modes.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View item = getListView().getChildAt(0);
		int offset = item == null ? 0 : item.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Equivalence by isSameAs, not identity; false when either the service or the playlist is
	 * missing.
	 */
	final boolean isPlayingThisPlaylist()
	{
		boolean playing = false;
		if (audioService != null && playlist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			playing = playlist.isSameAs(audioPlaylist);
		}
		return playing;
	}

	/**
	 * Share text is taken, in order, from the active service's now-playing text, skipped if it
	 * equals no_track, plus the URI of a remote current item. Otherwise it comes from describeItem
	 * of the playlist's current item. If it is still empty, the "listening to" template is filled
	 * with the screen title.
	 */
	private Intent buildShareIntent() {
		String sharedText = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				sharedText = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (sharedText.length() > 0) {
					sharedText += " ";
				}
				sharedText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			sharedText = describeItem(playlist.getCurrentItem());
		}
		if (sharedText.length() == 0) {
			sharedText = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sharedText);
		return intent;
	}

	/**
	 * If the menu item is not built yet, the request is stored and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
		else {
			showRefreshProgress = true;
		}
	}

	/**
	 * Also clears any deferred request, so the spinner does not reappear when the menu is rebuilt.
	 */
	final void hideRefreshIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	/**
	 * Acts only when the service holds this playlist. While the service is active, it sets the
	 * title only if trackTitleView is null, which playTrack and onStop arrange. It shows the
	 * position, or 0:00 when the position is -1, and schedules progressUpdater after 1000 ms while
	 * playing. An inactive service shows 0:00. The buttons always follow isPlaying.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.isActive()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					if (position != -1) {
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000);
						}
					}
				}
				else {
					setCurrentTime("0:00");
				}
				updatePlayButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Asks the playlist manager to write the current playlist to Radio9512_playlist.json; the
	 * PLAYLIST_SAVED reply is received, but the receiver takes no action on it.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
				"com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.action.SAVE", 
				null, this, Radio9512_PlaylistManager.class);
		intent
		.putExtra(
				"com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
				"Radio9512_playlist.json");
		intent.putExtra(
				"com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST",
				playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Routes the control clicks. Play always hands the activity's playlist to the service first
	 * and starts at its current index, or 0 without a playlist. Pause and stop need only a bound
	 * service.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startService = new Intent(
							audioService.getPlayAction(), null,
							this, audioService.getClass());
					startService
					.putExtra(
							"com.mivorio.dev133737.app131212.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					startService.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 3);
					startService(startService);
					Analytics.trackEvent("Radio", "Play", "Radio9512");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// Skip buttons go to the service only when it plays this playlist; otherwise they
				// move the local playlist's index and redraw the list without starting playback.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(
							audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.previous();

						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Radio9512.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			else if (id == R.id.next) {

				if (isPlayingThisPlaylist()) {
					startService(new Intent(
							audioService.getNextAction(), null,
							this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);

						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Radio9512.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle on, so the next click returns
				// to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist it
				// starts from OFF, so the service still receives ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					mode = RepeatMode.ONE_TRACK;
					setRepeatMode(mode, getString(
							R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					mode = RepeatMode.ALL_TRACKS;
					setRepeatMode(mode, getString(
							R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					mode = RepeatMode.OFF;
					setRepeatMode(mode, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the list position and the group id selects the action. Handled
	 * groups return true even when their guard fails, unknown groups defer to the superclass, and
	 * an id of -1 skips the switch.
	 */
	@Override
	public boolean onContextItemSelected(
			final android.view.MenuItem aItem)
	{
		boolean handled = false;
		int id = aItem.getItemId();
		if (id != -1) {
			int position = listOffset + id;
			int itemGroup = aItem.getGroupId();
			switch (itemGroup) {
			case 1:
				if (ringtoneAllowed) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationAllowed) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmAllowed) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String sharedText = describeItem(item);
							if (sharedText.length() == 0) {
								sharedText = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this,
												themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, sharedText);
						}
						else {
							Toast.makeText(
									Radio9512.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(Radio9512.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Stores the item and opens progress dialog 3; onPrepareDialog then starts the info
			// lookup for pendingItem.
			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						item.getSourceType().isLiveStream();
						pendingItem = item;
						showDialog(3);
					}
				}
				break;
			// Caches a cacheable, non-live track with auto-play, either directly through a bound
			// cache service or through a DOWNLOAD intent otherwise; group 12 does the same without
			// auto-play.
			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null && item.isCacheable()) {
						if (!item.getSourceType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item.getUri(), false, true);
							}
							else {
								Intent downloadIntent =
									new Intent(
											"com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD",
											null, this,
											AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", item.getUri());
								downloadIntent.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio9512");
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null && item.isCacheable()) {
						if (!item.getSourceType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item.getUri(), false, false);
							}
							else {
								Intent downloadIntent =
									new Intent(
											"com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD",
											null, this,
											AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", item.getUri());
								downloadIntent.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; otherwise nothing happens.
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						cacheService.cancelDownload(item.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio9512");
				break;
			case 15:
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio9512");
				break;
			// Pause and stop act only when the service plays this playlist and the chosen row is
			// its current track; auto-play is switched off first.
			case 16:
				if (audioService != null && playlist != null) {
					Playlist audioPlaylist = audioService.getPlaylist();
					if (playlist.isSameAs(audioPlaylist) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					Playlist audioPlaylist = audioService.getPlaylist();
					if (playlist.isSameAs(audioPlaylist) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
					}
				}
				break;
			// Resets saved progress. For the current track of the playing playlist, the service
			// position is reset as well. Otherwise only the cache progress is reset, which needs a
			// bound cache service. The list redraws only when something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean updated = false;
					Playlist audioPlaylist = audioService.getPlaylist();
					if (playlist.isSameAs(audioPlaylist) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
						}
						updated = true;
					}
					else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
							updated = true;
						}
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter)
						getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file directly through a bound cache service, or through a DELETE
			// intent otherwise.
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(item.getUri());
						}
						else {
							Intent deleteIntent =
								new Intent(
										"com.mivorio.dev133737.app131212.AudioCache.action.DELETE", 
										null, this, 
										AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", item.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				// Returns directly, so the handled flag below is not set for unknown groups.
				return super.onContextItemSelected(aItem);

			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(aItem);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls stub is inflated with the radio layout, and the track title gets a fixed
		// grey; a parse failure leaves the default colour.
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			controls.setInflatedId(View.NO_ID);
			View item = controls.inflate();
			if (item == null) {
				controls.setVisibility(View.GONE);
			}
			else {
				TextView textView = (TextView)
						item.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(
								ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {

					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.init(this);

		// Read only while still -1, so a set value is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.getNavigationIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(
					actionBar, false,
					sHomeAsUpChecker.shouldUseHomeAsUp(
							this, "button_grid"));
			ActionBarHelper.setupNavigation(actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BackgroundImageHelper.setImage(backgroundImage, getResources(),
					R.drawable.radio9512_background_image);
		}

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7f333333);
		}

		// Restores the dialog state and the title. infoBeingGotten marks a track info lookup that
		// was in flight when the activity was recreated.
		boolean infoBeingGotten = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			infoBeingGotten = pendingItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingAutoPlay = false;
		// If the playlist manager is not already loading, an expandable playlist is requested from
		// it with a one-day maximum age (60*60*24*1000 = 86,400,000 ms), or 0 when track info is
		// shown or pending.
		if (!Radio9512_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio9512_track_types,
					R.array.Radio9512_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				long maxAge = !showingTrackInfo && !infoBeingGotten
						? 60L * 60L * 24L * 1000L : 0L;
				Intent intent = new Intent(
						"com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.action.LOAD",
						null, this, Radio9512_PlaylistManager.class);
				intent
				.putExtra(
						"com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
						"Radio9512_playlist.json");
				intent
				.putExtra(
						"com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAge);
				startService(intent);
			}
			else {
				// A playlist that is not expandable is built directly from the four resource
				// arrays and shown at once.
				playlist = new PlaylistExpander(this)
				.setFolder("Radio9512/radio_playlist_131212_133737_9512")
				.setTracks(this, 
						R.array.Radio9512_track_files,
						R.array.Radio9512_track_titles,
						R.array.Radio9512_track_descriptions,
						R.array.Radio9512_track_types)
						.setAdvanceMode(AdvanceMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		}
		else {
			// A load already running answers later through the receiver. On a fresh start only
			// needRefresh is derived here, and an expansion in progress shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio9512_track_types,
						R.array.Radio9512_track_files);
				needRefresh = playlistExpandable;
			}
			if (Radio9512_PlaylistManager.isExpanding(this)) {
				showRefreshIndicator();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate();

		AdHelper.setupAds(this);
	}

	/**
	 * For a valid row, offers track info in group 6 and then the allowed sound and share groups 1
	 * to 4. The item id is the raw list position, to which onContextItemSelected adds listOffset.
	 * An invalid index adds no items.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu,
			final View view, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int itemPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(itemPosition)) {
			AudioItem item = playlist.getItem(itemPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(
						6,
						info.position,
						0,
						R.string.audio_context_menu_track_info);

			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about dialog. Dialog 2 is the track info view, kept in trackInfoView for
	 * onPrepareDialog. Dialog 3 is an indeterminate progress dialog whose work starts in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(Radio9512.this);
			break;

		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(
					android.R.string.ok, new Radio9512OkListener(this))
					.setOnCancelListener(new Radio9512CancelListener(this)).create();

			break;
			
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio9512ProgressCancelListener(this));
		}
		break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so it reflects the state at menu creation. The
	 * refresh item is kept only when needRefresh is set, and a deferred spinner request is
	 * replayed once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)
				item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				Intent intent = buildShareIntent();
				provider.setShareIntent(intent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(inflater, menu);

		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshIndicator();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info lookup and drops the service and image references; unbinding and receiver
	 * removal happen in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy();

		super.onDestroy();
		
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative positions are skipped; with listOffset at 0, the playlist index equals the list
	 * position.
	 */
	@Override
	protected void onListItemClick(final ListView listView,
			final View selectedView, final int position,
			final long rowId)
	{
		int actualPosition = position + listOffset;
		if (actualPosition >= 0) {
			playTrack(actualPosition);
			Analytics.trackEvent("Radio", "Play", "Radio9512");
		}
		super.onListItemClick(listView, selectedView, position, rowId);
	}

	/**
	 * Shuffle items leave handled false, so they still pass to ActionBarHelper and the superclass.
	 * Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio9512");
			Analytics.trackEvent("Radio", "Refresh", null);
			handled = true;
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			}
			else {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.beforePause();
		ActivityTracker.onPause();

		super.onPause();
		// Saving the scroll position on each pause lets updateListAdapter restore it after a
		// reload.
		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * For dialog 2, the title falls back to track_has_no_title. The artist, album, year, shoutcast
	 * and description rows each show their heading, line and text only when non-empty. A
	 * description also posts a scroll task on the scroll view.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(
								getString(
										R.string.track_has_no_title));
					}
				}
				View colon = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)trackInfoView.findViewById(
						R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (colon != null) {
						colon.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (colon != null) {
						colon.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				colon = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(
						R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (colon != null) {
						colon.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (colon != null) {
						colon.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				colon = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(
						R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (colon != null) {
						colon.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (colon != null) {
						colon.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				colon = trackInfoView.findViewById(
						R.id.shoutcast_heading);
				line = trackInfoView.findViewById(
						R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(
						R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (colon != null) {
						colon.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (colon != null) {
						colon.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				colon = trackInfoView.findViewById(
						R.id.description_heading);
				line = trackInfoView.findViewById(
						R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(
						R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (colon != null) {
						colon.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio9512ScrollToEnd(this, scrollView));
						}
					}
				}
				else {
					if (colon != null) {
						colon.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Starts the lookup for pendingItem: a remote info task for live streams, metadata
			// from an asset descriptor for assets, and metadata from the URI otherwise. infoTask
			// keeps the task so that onDestroy can cancel it. Without a pending item, an error
			// toast is posted and the event is logged.
			if (pendingItem != null) {

				final AudioItem item = pendingItem;
				boolean streaming = item.getSourceType().isLiveStream();
				if (streaming) {
					pendingItem = item;
					Radio9512StreamInfoListener listener = new Radio9512StreamInfoListener(this, item);
					RemoteInfoTask task = new RemoteInfoTask(listener);
					infoTask = task;
					task.execute(item.getUri());
				} else {
					pendingItem = item;
					Radio9512TrackInfoListener listener = new Radio9512TrackInfoListener(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						infoTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								// Asset paths are relative to the playlist folder, e.g. folder
								// "radio" and uri "a.mp3" give "radio/a.mp3". No folder is
								// prefixed while the playlist is still loading.
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor assetFd = 
								getAssets().openFd(uri);
							task.execute(assetFd);
						}
						catch (IOException e) {
							// If the asset cannot be opened, the task and item are dropped and a
							// fallback for the item is posted.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Radio9512TrackInfoFallback(this, item));
							}
						}
					}
					else {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				if (handler != null) {
					handler.post(new Radio9512UnableTrackInfoToast(this));
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			AboutDialogs.refreshAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The list state saved across recreation is applied once, then cleared so a later resume
		// does not reapply it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read back. The dialog
	 * scroll offset is refreshed only while track info is showing.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds with the START action only when neither bound nor requested. Each receiver is created
	 * and registered only while null, and onStop unregisters and nulls it, so registrations stay
	 * paired across start and stop.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart();

		ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeId);

		sourceType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startService = new Intent(
					"com.mivorio.dev133737.app131212.audio.action.START", null,
					this, AudioService.class);
			startService.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 3);
			bindService(startService, audioConnection,
					BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio9512$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio9512$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.mivorio.dev133737.app131212.Radio9512.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio9512$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Refreshes the controls from a service reference kept from an earlier connection, since
		// onStop does not clear audioService.
		updateNowPlaying();

		Analytics.trackActivityStart(this, "Radio");
	}

	/**
	 * Saves an expandable playlist unless a save is already running. It then cancels the pending
	 * refresh task, unbinds, unregisters the receivers and drops the cached title view and seek
	 * bar so the next start looks them up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Radio9512_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;

		seekBar = null;

		hideRefreshIndicator();

		ActivityTracker.onStop();

		Analytics.trackActivityStop(this);
	}

	/**
	 * Static and shared by all instances; onCreate asks it whether home-as-up should be used.
	 */
	private static HomeAsUpChecker sHomeAsUpChecker = new HomeAsUpChecker();
    
}
