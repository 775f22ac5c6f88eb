/*
 * Shows a list of radio tracks and drives their playback by sending intents to a bound
 * AudioService. onCreate either builds the playlist straight from resource arrays or asks
 * Radio1031_PlaylistManager to load it; that manager's broadcasts, handled by
 * PlaylistManagerReceiver, install the playlist, sync it into the service and refresh the list
 * adapter. onStart binds the service and registers three receivers, and onStop unbinds and
 * unregisters them and saves an expandable playlist. Button clicks, list clicks and context-menu
 * items become service intents that carry a track index. AudioServiceReceiver copies state,
 * position and now-playing broadcasts into the title, time text, seek bar and play/pause buttons,
 * but only while this screen's playlist is the one the service holds.
 */
package com.mivorio.dev133737.app131212;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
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

/**
 * Lists the radio tracks and controls their playback through {@link AudioService}.
 */
public class Radio1031 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Label passed to Analytics.trackEvent for the Play and Refresh events sent from this screen.
	 */
	static final String QUALIFIER = "Radio1031";
	/**
	 * File name sent with every load, save and expand request to Radio1031_PlaylistManager, so all
	 * three act on the same stored playlist.
	 */
	static final String PLAYLIST_FILENAME = "Radio1031_playlist.json";

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getNavigationIndex. It is
     * used later to select the navigation item and to get the screen title that share texts fall
     * back to.
     */
    int themeId = -1;

	/**
	 * These four flags control two things: which entries onCreateContextMenu adds, and whether
	 * onContextItemSelected acts on groups 1 to 4. With the values set here, only sharing is
	 * offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	private View trackInfoView;
	private ImageView backgroundImage;
	/**
	 * When false, onCreateOptionsMenu removes the share item, so the ShareActionProvider is never
	 * set up.
	 */
	private boolean shareEnabled = false;
	/**
	 * Read from Playlist.isExpandable in onCreate and kept in the instance state. onStop saves the
	 * playlist only when this is set, and onRestart passes to ActivityTracker only when it is set.
	 */
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item or removes it.
	 */
	private boolean needRefreshAction;
	/**
	 * Records that a progress spinner was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu replays the request once it finds the item.
	 */
	private boolean progressWhenActionReady;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * List scroll state. onRestoreInstanceState stores it, and onResume applies it once and then
	 * clears it, so it is used only after the list has an adapter.
	 */
	private Parcelable savedListState;
	static boolean autoPlayEnabled = true;
	/**
	 * The bound audio service, or null. Code in this class checks it for null before use, and
	 * onDestroy drops it.
	 */
	AudioService audioService;
	/**
	 * The last title passed to setTrackTitle. It is saved across recreation and compared with the
	 * no_track string when the service stops.
	 */
	String statusText;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	Playlist playlist;
	/**
	 * serviceBound and bindRequested together stop a second bindService call while a bind is
	 * pending. onStop unbinds when either is set and then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Whether the track info dialog (id 2) is showing. It is saved in the instance state; onCreate
	 * reads it when choosing the load's maximum age, and onPrepareDialog reads it before filling
	 * the dialog.
	 */
	boolean showingTrackInfo;
	/**
	 * The metadata lookup started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	Cancelable infoTask;
	/**
	 * The trackInfo fields hold what dialog 2 displays. They survive recreation through
	 * onSaveInstanceState and onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The track whose info is being fetched. Context group 6 sets it before showing dialog 3; it
	 * is saved in the instance state, and on restore its presence sets requestProgress in
	 * onCreate.
	 */
	AudioItem pendingTrackItem;
	boolean blinkVisible = false;
	/**
	 * The error runnables from onPrepareDialog are posted here, so they run on a later pass of the
	 * main loop rather than inside dialog preparation.
	 */
	private final Handler uiHandler = new Handler();
	private ServiceConnection audioConnection = new AudioConnection(this);
	ServiceConnection cacheConnection = new CacheConnection(this);
	/**
	 * Started when playback pauses. It is stopped when playback stops, plays or prepares, and
	 * again in onDestroy.
	 */
	RepeatingTimer timeUpdater = new RepeatingTimer(new TimeCallback(this));
	/**
	 * refreshNowPlaying posts this on the time view with a 1000 ms delay while the service is
	 * playing.
	 */
	Runnable timeUpdateRunnable = new TimeTickRunnable(this);
	CacheManager pendingLoadTask;
	ShowInfoTask showInfoTask;
	private Toast statusToast = null;
	/**
	 * Added to adapter positions to turn them into playlist indices, both in onListItemClick and
	 * in the context-menu handlers.
	 */
	private int listOffset;
	/**
	 * Asked with the key "button_grid" whether the action bar should show home-as-up.
	 */
	private static HomeAsUpChecker buttonGridHelper = new HomeAsUpChecker();
	/**
	 * True only on a fresh create, that is, with no saved state. updateListAdapter then plays
	 * track 0 once, as soon as both a playlist and the service are available.
	 */
	boolean startupLoadPending;
	private Radio1031.PlaylistManagerReceiver playlistManagerReceiver;
	private Radio1031.AudioServiceReceiver audioServiceReceiver;
	private Radio1031.SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playbackType = PlayerType.STREAM;

	/**
	 * Builds "title (artist, album, year)", using only the parts that are not empty, with commas
	 * only between parts that are present. A remote item gets its URI added after a space. An
	 * untitled item falls back to its URI alone, or to an empty string. For example, title "Song",
	 * no artist, album "A" and year "1999" give "Song (A, 1999)". The result is always passed
	 * through the listening_to format string.
	 */
	private String buildNowPlayingText(final AudioItem trackItem) {
		String nowPlaying;
		if (trackItem != null) {
			String title = trackItem.getTitle();
			if (title != null && title.length() > 0) {
				String artist = trackItem.getArtist();
				String album = trackItem.getAlbum();
				String year = trackItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				nowPlaying = title;
				// The parentheses are added only when at least one of artist, album and year is
				// present. A title alone stays bare.
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum)
							nowPlaying = nowPlaying + ", " + album;
						if (hasYear)
							nowPlaying = nowPlaying + ", " + year;
					} else
						if (hasAlbum) {
							nowPlaying += album;
							if (hasYear)
								nowPlaying = nowPlaying + ", " + year;
						} else
							if (hasYear)
								nowPlaying += year;
					nowPlaying += ")";
				}
				if (trackItem.isRemote()) {
					if (nowPlaying.length() > 0)
						nowPlaying = nowPlaying + " ";
					nowPlaying = nowPlaying + trackItem.getUri();
				}
			} else {
				// With no title, the URI is the whole text; a missing or empty URI gives an empty
				// argument.
				String uri = trackItem.getUri();
				if (uri == null || uri.length() <= 0)
					nowPlaying = "";
				else
					nowPlaying = trackItem.getUri();
			}
		} else
			nowPlaying = "";
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks, in order: external storage is mounted, a playlist exists, the index is valid, and
	 * the item is not a live stream. Each failure shows its own long toast. On success it starts
	 * SetRingtoneService with the item, the playlist folder and the sound code, and the outcome
	 * comes back as a broadcast to SetRingtoneReceiver. whichSound uses the codes 1, 2 and 4 that
	 * getSoundTypeLabel accepts.
	 */
	private void setAsSound(final int index, final int whichSound) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);
				if (item != null) {
					if (item.getSourceType().isLiveStream())
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(whichSound)),
								Toast.LENGTH_LONG).show();
					else {
						TelephonyManager telephonyManager = (TelephonyManager)
								getSystemService(TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone. So only a device that
						// reports PHONE_TYPE_NONE is refused, and only for ringtones (code 1).
						boolean isCellularDevice = telephonyManager == null ||
								telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						if (!isCellularDevice && whichSound == 1)
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
									.show();
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_TYPE",
									whichSound);
							startService(intent);
						}
					}
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(whichSound)),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * On the first call it creates the PlaylistAdapter; after that it swaps the current playlist
	 * into the existing adapter. It then restores the scroll position that saveListPosition stored
	 * under listIndex and listTop, which default to the top.
	 */
	void updateListAdapter(final ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio1031);
				setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(playlist);
			}
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				int itemIndex = preferences.getInt("listIndex", 0);
				int itemTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(itemIndex, itemTop);
			}
			// Autoplay at startup runs once. If the service is not bound yet, the flag stays set
			// and a later call with the service present plays track 0.
			if (startupLoadPending && playlist != null &&
					audioService != null) {
				playTrack(0);
				startupLoadPending = false;
			}
		}
	}

	/**
	 * Applies the mode to both the local playlist and the service's playlist, then stores
	 * mode.name() under PLAYLIST_MODE. commit writes synchronously. A non-empty message is then
	 * shown as a status toast.
	 */
	private void applyPlaylistMode(final PlaylistMode mode, final String nowPlaying) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist service = null;
		if (audioService != null)
			service = audioService.getPlaylist();
		if (service != null)
			service.setPlaylistMode(mode);
		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev133737.app131212.AudioActivity",
				Radio1031.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (nowPlaying != null && nowPlaying.length() > 0)
			showStatus(nowPlaying);
	}

	/**
	 * Applies the mode to the service and the local playlist, then stores mode.name() under
	 * REPEAT_MODE in the same preferences file as the playlist mode.
	 */
	private void applyRepeatMode(final RepeatMode mode, final String nowPlaying) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences preferences = getSharedPreferences(
				"com.mivorio.dev133737.app131212.AudioActivity",
				Radio1031.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (nowPlaying != null && nowPlaying.length() > 0)
			showStatus(nowPlaying);
	}

	/**
	 * Reuses a single Toast and only changes its text, so quick repeated taps update one toast
	 * instead of queueing several. Null or empty text shows nothing.
	 */
	private void showStatus(final String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Shows the pause button and hides play only when toShow is true and the service holds this
	 * screen's playlist; in every other case play is shown. Both views are looked up lazily and
	 * cached.
	 */
	private void updatePlayPauseButtons(final boolean toShow) {
		boolean modeMatches = toShow &&
				isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			if (modeMatches)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			if (modeMatches)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	// True when the audio of the given track is in the cache.
	boolean isTrackCached(final String uri) {
		// Needs the cache service to be bound and a non-empty URI, then checks on disk for the
		// file at the cache service's path for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Marks the index as current, reads the item through the list adapter, pushes this playlist
	 * into the service with autoplay off, and starts the service's play action with TRACK_INDEX.
	 * If the service is not bound yet, the same intent is used to bind it.
	 */
	private void playTrack(final int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		ListAdapter adapter = getListAdapter();
		AudioItem trackItem = (AudioItem) adapter.getItem(index);
		if (trackItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intentStart = new Intent(
					audioService.getPlayAction(), null,
					this, audioService.getClass());
			intentStart.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX", index);
			startService(intentStart);
			// refreshNowPlaying rewrites the title only while trackTitleView is null, so clearing
			// it here makes the next refresh show the new track's text.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intentStart, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else
				refreshNowPlaying();
		}
	}

	// Hands a new playlist to the service, keeping the service's current track selected in it.
	private void syncServicePlaylist(final Playlist merged) {
		// Nothing happens without a service or a merged list. If the service has no playlist,
		// merged is installed as it is.
		if (audioService != null && merged != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.clearCache();
				// If the service's list is identical to this screen's playlist, no index search is
				// needed and only the playback state is copied. Otherwise the service must be
				// playing the same list as merged; if it is not, the method returns and leaves the
				// service alone.
				boolean identical = serviceList.isIdenticalTo(playlist);
				if (!identical) {
					boolean playingPlaylist = serviceList.isSameAs(merged);
					if (!playingPlaylist)
						return;
					int serviceIndex = serviceList.getCurrentIndex();
					// The service's index is recomputed when it is -1 or when the item at that
					// index is not the service's current item. The lookup in merged tries the item
					// first, then its URI. For example, if the service reports index 3 but the
					// item it plays is at 5 in merged, index 5 is selected.
					if (serviceIndex == -1 ||
							!AudioItem.isSameItem(
									serviceList.getItem(serviceIndex),
									audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							serviceIndex = merged.indexOf(serviceItem);
							if (serviceIndex == -1) {
								String uri = serviceItem.getUri();
								serviceIndex = merged.indexOf(uri);
							}
						} else
							serviceIndex = -1;
					}
					// An index that was not found, such as -1, leaves merged's own selection
					// unchanged.
					if (merged.isValidIndex(serviceIndex))
						merged.setCurrentIndex(serviceIndex);
				}
				// Carries the service's playback state over to merged before the service takes it.
				merged.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(merged);
			audioService.refresh();
		}
	}

	/**
	 * Looks up the time view lazily, caches it, and skips the update if the layout has no such
	 * view.
	 */
	void setTimeText(final String time) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}

	/**
	 * Maps the sound codes 1, 2 and 4 used by setAsSound to their labels; any other code throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeLabel(final int whichSound) {
		String whichLabel;
		switch (whichSound) {
			case 1:
				whichLabel = getString(R.string.ringtone);
				break;
			case 2:
				whichLabel = getString(R.string.notification_sound);
				break;
			case 4:
				whichLabel = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + whichSound);
		}
		return whichLabel;
	}

	/**
	 * Also records the text in statusText, so onSaveInstanceState keeps it and onCreate can
	 * restore it.
	 */
	private void setTrackTitle(final String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(trackTitle);
	}

	/**
	 * Builds a playlist with the folder, modes and owner class but without setTracks, unlike
	 * onCreate. It passes the track resource array ids so that Radio1031_PlaylistManager expands
	 * and saves it. The spinner shows until PLAYLIST_EXPANDED or an ERROR broadcast reaches
	 * PlaylistManagerReceiver. If build returns null, a toast is shown and the current playlist is
	 * redisplayed.
	 */
	final void expandPlaylist() {
		Intent startPlaylistManager = new Intent("com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.action.EXPAND", null,
				this, Radio1031_PlaylistManager.class);
		PlaylistMode playlistMode = getPlaylistMode();
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander.setFolder("Radio1031/radio_playlist_131212_133737_1031")
				.setAdvanceMode(AdvanceMode.AUTOMATIC)
				.setPlaylistMode(playlistMode).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName())
				.build();
		if (newPlaylist != null) {
			startPlaylistManager.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", newPlaylist);
			startPlaylistManager.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio1031_track_files);
			startPlaylistManager.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio1031_track_titles);
			startPlaylistManager.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio1031_track_descriptions);
			startPlaylistManager.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio1031_track_types);
			startPlaylistManager.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
					Radio1031.PLAYLIST_FILENAME);
			startPlaylistManager.putExtra(
					"com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(startPlaylistManager);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateListAdapter(listView);
		}
	}

	/**
	 * Prefers the local playlist's mode, then the service's mode, and defaults to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else {
				if (audioService != null)
					playlistMode = audioService.getPlaylistMode();
				else
					playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels. For example, with row 7 first on
	 * screen and 12 px scrolled past, it saves listIndex 7 and listTop -12, which
	 * updateListAdapter passes to setSelectionFromTop. It also saves the playback state and
	 * current track when there is a playlist.
	 */
	private void saveListPosition() {
		int itemIndex = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int itemTop = itemView == null ? 0 : itemView.getTop();
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", itemIndex);
				editor.putInt("listTop", itemTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist exists, and the service's playlist is the
	 * same as this one. Many UI updates and the service receiver depend on this check.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaying = audioService != null && playlist != null &&
				playlist.isSameAs(audioService.getPlaylist());
		return isPlaying;
	}

	/**
	 * While the service is active, it uses the service's now-playing text, unless that is the
	 * no_track string, plus the URI of a remote item. Otherwise it uses the text of the playlist's
	 * current item. If the result is empty, it falls back to the screen title. The result is sent
	 * as a plain-text SEND intent.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track)))
				nowPlaying = getString(R.string.listening_to, title);
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null && trackItem.isRemote()) {
				String uri = trackItem.getUri();
				if (nowPlaying.length() > 0)
					nowPlaying = nowPlaying + " " + uri;
				else
					nowPlaying += uri;
			}
		} else
			if (playlist != null && playlist.getCurrentIndex() != -1)
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		if (nowPlaying.length() == 0)
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * If the menu has not been created yet, it only sets a flag, which onCreateOptionsMenu honours
	 * later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenActionReady = false;
		} else
			progressWhenActionReady = true;
	}

	/**
	 * Also clears the deferred flag, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressWhenActionReady = false;
	}

	/**
	 * Does nothing unless the service holds this playlist. The title is read only when
	 * trackTitleView is null. A position of -1 shows 0:00. While playing, timeUpdateRunnable is
	 * posted one second ahead, and the play/pause buttons are then matched to the service.
	 */
	final void refreshNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					String title = audioService.getNowPlayingText();
					setTrackTitle(title);
				}
				int currentPos = audioService.getPosition();
				if (currentPos != -1)
					setTimeText(TimeFormatter.format(currentPos));
				else
					setTimeText("0:00");
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(timeUpdateRunnable, 1000L);
			} else
				setTimeText("0:00");
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asks Radio1031_PlaylistManager to write the current playlist to PLAYLIST_FILENAME; the
	 * PLAYLIST_SAVED reply changes nothing on screen.
	 */
	final void savePlaylist() {
		Intent save = new Intent("com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.action.SAVE",
				null, this, Radio1031_PlaylistManager.class);
		save.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		save.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist);
		startService(save);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is told before super, since super may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play starts the service at the playlist's current index, or 0 with no playlist. Previous and
	 * next go to the service only while it holds this playlist; otherwise they just move the local
	 * selection and refresh the rows without playing. The shuffle box toggles the playlist mode,
	 * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(final View button) {
		if (button != null) {
			int viewId = button.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// The playlist is pushed before the intent is sent, so the service resolves
					// TRACK_INDEX against this list.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(), null,
							this, audioService.getClass());
					int currentTrack = 0;
					if (playlist != null)
						currentTrack = playlist.getCurrentIndex();
					intent.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX", currentTrack);
					// Player type 3 is the same value that onStart sends when binding.
					intent.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", QUALIFIER);
				}
			} else
				if (viewId == R.id.pause) {
					if (audioService != null) {
						Intent intent = new Intent(
								audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				} else
					if (viewId == R.id.stop) {
						if (audioService != null) {
							Intent intent = new Intent(
									audioService.getStopAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					} else
						if (viewId == R.id.prev) {
							if (isPlayingPlaylist()) {
								Intent intent = new Intent(
										audioService.getPreviousAction(), null,
										this, audioService.getClass());
								startService(intent);
							} else
								if (playlist != null) {
									playlist.previous();
									BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
									if (baseAdapter != null)
										baseAdapter.notifyDataSetChanged();
								} else
									Toast.makeText(this, R.string.error_no_playlist,
											Toast.LENGTH_LONG).show();
						} else
							if (viewId == R.id.next) {
								if (isPlayingPlaylist()) {
									Intent intent = new Intent(
											audioService.getNextAction(), null,
											this, audioService.getClass());
									startService(intent);
								} else
									if (playlist != null) {
										playlist.next(AdvanceMode.MANUAL);
										BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
										if (baseAdapter != null)
											baseAdapter.notifyDataSetChanged();
									} else
										Toast.makeText(this, R.string.error_no_playlist,
												Toast.LENGTH_LONG).show();
							} else
								if (viewId == R.id.indicator_shuffle_box) {
									PlaylistMode currentPlaylistMode =
											getPlaylistMode();
									// Any mode other than SEQUENTIAL counts as on, so a tap
									// returns to SEQUENTIAL.
									if (currentPlaylistMode == PlaylistMode.SEQUENTIAL)
										applyPlaylistMode(PlaylistMode.SHUFFLE,
												"Shuffle is on.");
									else
										applyPlaylistMode(PlaylistMode.SEQUENTIAL,
												"Shuffle is off.");
								} else
									if (viewId == R.id.indicator_repeat_box) {
										// With no playlist the mode counts as OFF, so the first
										// tap turns on ONE_TRACK.
										RepeatMode currentRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
										switch (currentRepeatMode) {
											case ALL_TRACKS:
												applyRepeatMode(RepeatMode.OFF,
														getString(R.string.repeat_is_off));
												break;
											case ONE_TRACK:
												applyRepeatMode(RepeatMode.ALL_TRACKS,
														getString(R.string.repeating_all_songs));
												break;
											case OFF:
												applyRepeatMode(RepeatMode.ONE_TRACK,
														getString(R.string.repeating_current_song));
												break;
											default:
												break;
										}
									}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// The item id is the adapter position stored by onCreateContextMenu, and listOffset turns
		// it into a playlist index. The group id picks the action. Groups 1 to 4 and 6 are the
		// ones that onCreateContextMenu adds; the other groups are handled here as well. An id of
		// -1 goes straight to super.
		boolean handled = true;
		int messageId = item.getItemId();
		if (messageId != -1) {
			messageId += listOffset;
			switch (item.getGroupId()) {
				// Groups 1, 2 and 3 map to the sound codes 1, 2 and 4. Each runs only if its
				// permission flag allows it.
				case 1:
					if (ringtoneAllowed)
						setAsSound(messageId, 1);
					break;
				case 2:
					if (notificationSoundAllowed)
						setAsSound(messageId, 2);
					break;
				case 3:
					if (alarmSoundAllowed)
						setAsSound(messageId, 4);
					break;
				// Shares the chosen row's text rather than what is playing now; that text is built
				// like buildNowPlayingText and falls back to the screen title.
				case 4:
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem trackItem = playlist.getItem(messageId);
							if (trackItem != null) {
								String nowPlaying = buildNowPlayingText(trackItem);
								if (nowPlaying.length() == 0)
									nowPlaying = getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, themeId));
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							} else
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
						} else
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						if (intent != null)
							startActivity(intent);
					}
					break;
				// Groups 14 and 15 both play the chosen track and log a Play event.
				case 14:
					playTrack(messageId);
					Analytics.trackEvent("Radio", "Play", QUALIFIER);
					break;
				// For the track the service is on now, it resets the service position and the
				// cached progress to 0. For any other track, it resets only the cached progress,
				// which needs the cache service. The rows are refreshed only when something
				// changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed = false;
						if (playlist.isSameAs(
								audioService.getPlaylist()) &&
								playlist.isCurrentIndex(messageId)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getItemUri(messageId), 0);
							changed = true;
						} else
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(messageId), 0);
								changed = true;
							}
						if (changed) {
							BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
							if (baseAdapter != null)
								baseAdapter.notifyDataSetChanged();
						}
					}
					break;
				// Pause (16) and stop (17) act only when the chosen row is the service's current
				// track in this playlist; otherwise nothing happens.
				case 16:
					if (audioService != null && playlist != null &&
							playlist.isSameAs(
									audioService.getPlaylist()) &&
									playlist.isCurrentIndex(messageId)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(
								audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
					break;
				case 17:
					if (audioService != null && playlist != null &&
							playlist.isSameAs(
									audioService.getPlaylist()) &&
									playlist.isCurrentIndex(messageId)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(
								audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
					break;
				case 15:
					playTrack(messageId);
					Analytics.trackEvent("Radio", "Play", QUALIFIER);
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
				// Stores the item and opens progress dialog 3; the actual lookup starts in
				// onPrepareDialog.
				case 6:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(messageId);
						if (trackItem != null) {
							trackItem.getSourceType().isLiveStream();
							pendingTrackItem = trackItem;
							showDialog(3);
						}
					}
					break;
				// Only cacheable items that are not live streams are downloaded. A bound cache
				// service is called directly; otherwise a DOWNLOAD intent is started with the URI
				// and AUTOPLAY true. Group 12 is the same with AUTOPLAY false.
				case 11:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(messageId);
						if (trackItem != null &&
								trackItem.isCacheable() &&
								!trackItem.getSourceType().isLiveStream()) {
							if (audioCacheService != null)
								audioCacheService.download(trackItem.getUri(), false, true);
							else {
								Intent downloader = new Intent(
										"com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD",
										null, this, AudioCacheService.class);
								downloader.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", trackItem.getUri());
								downloader.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", true);
								startService(downloader);
							}
							Analytics.trackEvent("Radio", "Play", QUALIFIER);
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(messageId);
						if (trackItem != null &&
								trackItem.isCacheable() &&
								!trackItem.getSourceType().isLiveStream()) {
							if (audioCacheService != null)
								audioCacheService.download(trackItem.getUri(), false, false);
							else {
								Intent downloader = new Intent(
										"com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD",
										null, this, AudioCacheService.class);
								downloader.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", trackItem.getUri());
								downloader.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", false);
								startService(downloader);
							}
						}
					}
					break;
				case 13:
					// Cancelling a download needs the bound cache service; without it, nothing
					// happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem trackItem = playlist.getItem(messageId);
						if (trackItem != null)
							audioCacheService.cancelDownload(trackItem.getUri());
					}
					break;
				case 19:
					// Deletes the cached file through the bound service if there is one, or else
					// by starting the service with a DELETE intent.
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(messageId);
						if (trackItem != null)
							if (audioCacheService != null)
								audioCacheService.deleteCachedFile(trackItem.getUri());
							else {
								Intent deleter = new Intent(
										"com.mivorio.dev133737.app131212.AudioCache.action.DELETE", null,
										this, AudioCacheService.class);
								deleter.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", trackItem.getUri());
								startService(deleter);
							}
					}
					break;
			}
		} else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		boolean requestProgress = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Fills the control stub with the radio_controls layout; if inflation returns null, the
		// stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
				stub.setLayoutResource(R.layout.radio_controls);
                stub.setInflatedId(View.NO_ID);
                View inflated = stub.inflate();
				if (inflated == null)
                        stub.setVisibility(View.GONE);
                else {
                    TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                    if (titleView != null)
                        try {
							// If ColorParser rejects the value, the title keeps its layout colour.
							int textColor = ColorParser.parse("#bebebe");
							titleView.setTextColor(textColor);
                        } catch (IllegalArgumentException e) {
                            // Simply leave the color unconfigured.
                        }
                }
        }
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		Analytics.init(this);
        if (themeId == -1)
            themeId = ActionBarHelper.getNavigationIndex(this);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
			ActionBarHelper.configure(supportActionBar, false,
														  buttonGridHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.setupNavigation(supportActionBar, themeId);
        }
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			Resources resources = getResources();
			BackgroundImageHelper.setImage(backgroundImage, resources, R.drawable.radio1031_background_image);
		}
		View frostingFrameLayout = findViewById(R.id.background_frosting);
		if (frostingFrameLayout != null)
			frostingFrameLayout.setBackgroundColor(0x7F333333);
		// On recreation, restores the info-dialog fields, the status title and the menu flags that
		// were written in onSaveInstanceState.
		boolean restoring = savedInstanceState != null;
		if (restoring) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a lookup was in progress, which makes the load below use
			// a maximum age of 0.
			if (pendingTrackItem != null)
				requestProgress = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		startupLoadPending = savedInstanceState == null;
		// If the manager is already loading or expanding, no second load is started; its broadcast
		// will deliver the playlist.
		boolean loadingPlaylist = Radio1031_PlaylistManager.isLoadingOrExpanding(this);
		if (!loadingPlaylist) {
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Radio1031_track_types,
							R.array.Radio1031_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge;
				// The maximum age is 1000 × 60 × 60 × 24 = 86,400,000 ms, or 0 while the info
				// dialog is showing or a lookup is pending. It is sent to the manager as
				// MAX_AGE_MILLISECS.
				if (!showingTrackInfo && !requestProgress)
					maxAge = 1000L * 60L * 60L * 24L;
				else
					maxAge = 0L;
				Intent load = new Intent(
						"com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.action.LOAD", null, this,
						Radio1031_PlaylistManager.class);
				load.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
				load.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(load);
			} else {
				// A playlist that cannot be expanded is built directly from the four resource
				// arrays and shown at once, with no manager round trip.
				PlaylistMode playlistMode = getPlaylistMode();
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setFolder("Radio1031/radio_playlist_131212_133737_1031").
						setTracks(this, R.array.Radio1031_track_files,
								R.array.Radio1031_track_titles,
								R.array.Radio1031_track_descriptions,
								R.array.Radio1031_track_types).
						setAdvanceMode(AdvanceMode.AUTOMATIC).
						setPlaylistMode(playlistMode).
						setRepeatMode(RepeatMode.OFF).
						setOwnerClass(getClass().getName()).
						build();
				updateListAdapter(listView);
			}
		} else {
			// On a fresh create while the manager is busy, expandability is computed here; a
			// restored create keeps the values from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio1031_track_types, R.array.Radio1031_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio1031_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate();
		AdHelper.setupAds(this);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu,
			final View view, final ContextMenu.ContextMenuInfo info) {
		// Entries use the adapter position as the item id, not the playlist index;
		// onContextItemSelected adds listOffset again. The track title becomes the header, and
		// only the track-info entry needs a non-null item.
		super.onCreateContextMenu(menu, view, info);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) info;
		int itemPos = adapterInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(itemPos)) {
			AudioItem trackItem = playlist.getItem(itemPos);
			if (trackItem != null) {
				String trackTitle = trackItem.getTitle();
				menu.setHeaderTitle(trackTitle);
				menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneAllowed)
				menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationSoundAllowed)
				menu.add(2, adapterInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmSoundAllowed)
				menu.add(3, adapterInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, adapterInfo.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialog 0 is the about box, 2 is the track info, and 3 is the indeterminate progress
		// shown while info is fetched. Any other id goes to super.
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
            case 2:
                // The inflated view is kept so that onPrepareDialog and onSaveInstanceState can
                // reach its fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
                    .setOnCancelListener(new InfoCancelListener(this))
                    .create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener(this));
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		// The share provider gets the share intent that applies when the menu is built; it is not
		// updated here afterwards.
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
				provider.setShareIntent(shareIntent);
			}
		} else
			menu.removeItem(R.id.share);
		ActionBarHelper.inflateCommonMenu(menuInflater, menu);
		// The refresh item is kept for the spinner, and a spinner deferred in showRefreshProgress
		// is applied now. Otherwise the item is removed and the reference is cleared.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenActionReady)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending info lookup, stops the timer, drops the service reference and
		// releases the background image drawables.
		ActivityTracker.onDestroy();
		super.onDestroy();
		if (infoTask != null) {
			Cancelable task = infoTask;
			task.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		if (timeUpdater != null)
			timeUpdater.stop();
		audioService = null;
		if (backgroundImage != null) {
			ImageView backgroundImage = this.backgroundImage;
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView listView,
			final View view, final int index, final long id) {
		// Turns the adapter position into a playlist index; a negative result plays nothing.
		int realIndex = index + listOffset;
		if (realIndex >= 0) {
			playTrack(realIndex);
			Analytics.trackEvent("Radio", "Play", QUALIFIER);
		}
		super.onListItemClick(listView, view, index, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		// The shuffle items leave handled false, so they are still passed on to ActionBarHelper
		// and super after the mode is set.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The list position is saved first, so updateListAdapter can restore it when the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", QUALIFIER);
				Analytics.trackEvent("Radio", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				Intent intent = buildShareIntent();
				startActivity(intent);
				handled = true;
				break;
			case R.id.goto_current_track:
				// This screen always answers with the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.shuffle_mode_off:
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				applyPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			default:
				break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.beforePause();
		ActivityTracker.onPause();
		super.onPause();
		// Saving here means that updateListAdapter reads the latest scroll position whenever the
		// list is rebuilt.
		saveListPosition();
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(final int id,
			final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For dialog 2, each of artist, album, year, shoutcast and description shows its heading,
        // line and text only when its value is non-empty, and hides all three otherwise. An empty
        // title shows the track_has_no_title string instead.
        if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
				heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
						line = trackInfoView.findViewById(R.id.shoutcast_line);
							textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
						if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
							if (heading != null)
								heading.setVisibility(View.VISIBLE);
							if (line != null)
								line.setVisibility(View.VISIBLE);
							if (textView != null) {
								textView.setText(trackInfoShoutcast);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (heading != null)
								heading.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
							if (textView != null)
								textView.setVisibility(View.GONE);
						}
						heading = trackInfoView.findViewById(R.id.description_heading);
							line = trackInfoView.findViewById(R.id.description_line);
								textView = (TextView) trackInfoView.findViewById(R.id.description_text);
							if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
								if (heading != null)
									heading.setVisibility(View.VISIBLE);
								if (line != null)
									line.setVisibility(View.VISIBLE);
								if (textView != null) {
									textView.setText(trackInfoDescription);
									textView.setVisibility(View.VISIBLE);
									View scroller = trackInfoView.findViewById(R.id.scrollview);
                                    if (scroller != null) {
                                            // The scroll is posted so that it runs after the
                                            // description text has been laid out.
                                            scroller.post(new ScrollToEndRunnable(this, (ScrollView) scroller));
                                    }
								}
							} else {
								if (heading != null)
									heading.setVisibility(View.GONE);
								if (line != null)
									line.setVisibility(View.GONE);
								if (textView != null)
									textView.setVisibility(View.GONE);
							}
			}
        } else
				if (id == 3) {
			// For dialog 3, a live stream is looked up by URI with RemoteInfoTask. An asset is
			// read with MetadataLoadTask through an AssetFileDescriptor, and any other item with
			// MetadataLoadTask on its URI. A null pending item posts NullItemRunnable and logs an
			// error event.
			if (pendingTrackItem != null)
				if (pendingTrackItem.getSourceType().isLiveStream()) {
					final AudioItem trackItem = pendingTrackItem;
					RemoteInfoCallback callback = new RemoteInfoCallback(
							this, trackItem);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					infoTask = task;
					String trackUri = trackItem.getUri();
					task.execute(trackUri);
				} else {
					final AudioItem trackItem = pendingTrackItem;
					InfoCallback callback = new InfoCallback(this, trackItem);
					boolean isAssetFile = trackItem.isAsset();
					if (isAssetFile) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;
						try {
							String trackUri = trackItem.getUri();
							String playlistFolder = playlist != null ? playlist.getFolder() : null;
							// The playlist folder is put in front of the asset path; for example,
							// folder F and URI x.mp3 open F/x.mp3. With no folder, the URI is used
							// as it is.
							if (playlistFolder != null && !"".equals(playlistFolder))
								trackUri = playlistFolder + "/" + trackUri;
							AssetFileDescriptor descriptor =
									getAssets().openFd(trackUri);
							task.execute(descriptor);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null)
								uiHandler.post(new InfoErrorRunnable(this, trackItem));
						}
					} else {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;
						String trackUri = trackItem.getUri();
						task.execute(trackUri);
					}
				}
			else {
				if (uiHandler != null)
					uiHandler.post(new NullItemRunnable(this));
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else
			if (id == 0)
				AboutDialogs.refreshAnalyticsNotice(dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		boolean precedence =
				super.onPrepareOptionsMenu(menu);
		return precedence;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable)
			ActivityTracker.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here; onResume applies it, after onCreate has set the
		// adapter.
		savedListState = savedInstanceState
				.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		Object retaining = super.onRetainNonConfigurationInstance();
		return retaining;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is captured into the field as well as into the bundle.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The info dialog's scroll offset is saved only while the dialog is showing and its scroll
        // view exists.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                        trackInfoScrollY = view.getScrollY();
                        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
        }
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart();
		// Reselects this screen's navigation item and reloads the player type from preferences.
		ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeId);
        playbackType = PodcastPreferences.getPlayerType(this);
		// Binds only when neither bound nor already requested, so a start during a pending bind
		// does not bind twice.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intentBindAudio = new Intent("com.mivorio.dev133737.app131212.audio.action.START",
					null, this, AudioService.class);
			intentBindAudio.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 3);
			bindService(intentBindAudio, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null, and onStop clears
		// the fields, so each stays registered once per start–stop cycle.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev133737.app131212.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio1031.AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio1031.SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio1031.PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		// Brings the title, time text and buttons up to date in case the service is already bound
		// and playing this playlist.
		refreshNowPlaying();
		Analytics.trackActivityStart(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the playlist only if it is expandable and the manager is not already saving or
		// expanding it.
		if (playlistExpandable &&
				!Radio1031_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (showInfoTask != null) {
			showInfoTask.cancel(true);
			showInfoTask = null;
		}
		if (serviceBound || bindRequested) {
			// Also unbinds when a bind is only pending, since bindService was already called for
			// that connection.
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
		// Cached views are dropped, so the next refreshNowPlaying reads the title again and the
		// seek bar is looked up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop();
		Analytics.trackActivityStop(this);
	}

	public class AudioCacheServiceReceiver extends
			BroadcastReceiver {
		Radio1031 radio;

		@Override
		public void onReceive(final Context context,
				final Intent intent) {
			// Cache broadcasts need no handling on this screen.
		}
	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts from SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio1031 radio;

		public SetRingtoneReceiver(final Radio1031 parent) {
			super();
			radio = parent;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// Neither result is shown to the user.
			if ("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET"
					.equals(action)) {
			} else
				if ("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR"
						.equals(action)) {
				}
		}
	}

	/**
	 * Handles the manager's broadcasts. A loaded or expanded playlist replaces the current one, is
	 * synced into the service and shown. NOT_LOADED triggers an expansion, and an expansion error
	 * hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio1031 radio;

		public PlaylistManagerReceiver(final Radio1031 parent) {
			super();
			radio = parent;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Computed before radio.playlist is replaced, so it compares the service with the
				// previous list. A service without a playlist also counts as matching.
				boolean matchingServicePlaylist = false;
				if (audioService != null &&
						(audioService.getPlaylist() == null || audioService.getPlaylist()
								.isSameAs(radio.playlist)))
					matchingServicePlaylist = true;
				// A loaded playlist always gets repeat OFF but keeps the shuffle mode that was in
				// effect before it arrived.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist newPlaylist = intent
						.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
				if (newPlaylist != null) {
					radio.playlist = newPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());
					// The loaded playlist is saved back through the manager right away.
					radio.savePlaylist();
					if (matchingServicePlaylist) {
						audioService.setPlaylist(radio.playlist);
						audioService.refresh();
					}
					radio.refreshNowPlaying();
					boolean playlistIsActive = audioService != null &&
							radio.isPlayingPlaylist();
					// If the service is paused on this playlist, the timer is restarted, just as a
					// Paused broadcast would do.
					if (playlistIsActive) {
						boolean playerIsPaused = audioService.getState() == PlaybackState.Paused;
						if (playerIsPaused &&
								radio.timeUpdater != null)
							radio.timeUpdater.start();
					}
				}
			} else
				if ("com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
						.equals(action)) {
					// No stored playlist could be loaded, so it is rebuilt from the resources.
					radio.expandPlaylist();
				} else
					if ("com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
							.equals(action)) {
						boolean matchingServicePlaylist = false;
						if (audioService != null &&
								(audioService.getPlaylist() == null || audioService
										.getPlaylist().isSameAs(radio.playlist)))
							matchingServicePlaylist = true;
						RepeatMode repeatMode = RepeatMode.OFF;
						PlaylistMode playlistMode = radio.getPlaylistMode();
						Playlist newPlaylist = intent
								.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
						if (newPlaylist != null) {
							radio.playlist = newPlaylist;
							radio.playlist.setRepeatMode(repeatMode);
							radio.playlist.setPlaylistMode(playlistMode);
							radio.syncServicePlaylist(radio.playlist);
							radio.updateListAdapter(radio.getListView());
							if (matchingServicePlaylist) {
								audioService.setPlaylist(radio.playlist);
								audioService.refresh();
							}
						}
						// The spinner is hidden even when the broadcast carries no playlist.
						radio.hideRefreshProgress();
					} else
						if ("com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.broadcast.PLAYLIST_SAVED"
								.equals(action)) {
							// Nothing to update once the playlist is saved.
						} else
							if ("com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.broadcast.ERROR"
									.equals(action)) {
								String status = intent
										.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS");
								if (status != null) {
									// An unknown status name makes valueOf throw
									// IllegalArgumentException. Only ERROR_EXPANDING changes
									// anything on screen.
									PlaylistStatus statusValue =
											PlaylistStatus.valueOf(status);
									switch (statusValue) {
										case ERROR_EXPANDING:
											radio.hideRefreshProgress();
											break;
										default:
											break;
									}
								}
							}
		}
	}

	/**
	 * Reflects the audio service's broadcasts in this screen's controls. Every broadcast is
	 * ignored unless the service holds this screen's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio1031 radio;

		public AudioServiceReceiver(final Radio1031 parent) {
			super();
			radio = parent;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (radio.isPlayingPlaylist()) {
				if ("com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED"
						.equals(action)) {
					String stateString = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.STATE");
					intent.getIntExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 0);
					// The STATE extra must be a PlaybackState name; a missing or unknown value
					// makes valueOf throw.
					PlaybackState state = PlaybackState.valueOf(stateString);
					switch (state) {
						// Stopped resets the seek bar and time, shows play, stops the timer, and
						// clears the title unless it is null or already the no_track string.
						case Stopped:
							if (seekBar == null)
								seekBar = (SeekBar) findViewById(R.id.seekbar);
							if (seekBar != null)
								seekBar.setProgress(0);
							setTimeText("0:00");
							updatePlayPauseButtons(false);
							if (timeUpdater != null &&
									timeCurrentView != null) {
								RepeatingTimer timer = timeUpdater;
								timer.stop();
								timeCurrentView.setVisibility(View.VISIBLE);
							}
							if (radio.statusText == null || radio.statusText
									.equals(getString(R.string.no_track)))
								break;
							setTrackTitle("");
							break;
						case Playing:
							radio.refreshNowPlaying();
							radio.updatePlayPauseButtons(true);
							if (timeUpdater != null &&
									timeCurrentView != null) {
								RepeatingTimer timer = timeUpdater;
								timer.stop();
								timeCurrentView.setVisibility(View.VISIBLE);
							}
							break;
						// While paused, the repeating timer is started.
						case Paused:
							updatePlayPauseButtons(false);
							if (timeUpdater != null)
								timeUpdater.start();
							break;
						// Preparing shows the service's now-playing text, switches to the pause
						// button and resets the seek bar and time to zero.
						case Preparing:
							if (audioService != null) {
								String nowPlaying = audioService.getNowPlayingText();
								setTrackTitle(nowPlaying);
							}
							updatePlayPauseButtons(true);
							if (timeUpdater != null &&
									timeCurrentView != null) {
								RepeatingTimer timer = timeUpdater;
								timer.stop();
								timeCurrentView.setVisibility(View.VISIBLE);
							}
							if (seekBar != null)
								seekBar.setProgress(0);
							setTimeText("0:00");
							break;
						default:
							break;
					}
					// The rows are refreshed after every state change.
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null)
						baseAdapter.notifyDataSetChanged();
				} else
					if ("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED"
							.equals(action)) {
						// The seek bar moves only if it was looked up earlier; the time text is
						// updated in both cases.
						if (seekBar != null) {
							int currentPosition = intent
									.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION",
											0);
							seekBar.setProgress(currentPosition);
							String timeString = TimeFormatter.format(currentPosition);
							setTimeText(timeString);
						} else {
							int currentPosition = intent
									.getIntExtra("com.mivorio.dev133737.app131212.extra.SEEK_POSITION",
											0);
							String timeString = TimeFormatter.format(currentPosition);
							setTimeText(timeString);
						}
					} else
						if ("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED"
								.equals(action)) {
							String nowPlaying = intent
									.getStringExtra("com.mivorio.dev133737.app131212.extra.NOW_PLAYING_TEXT");
							// While the service is stopped and the title shows something other
							// than no_track, new text blanks the title. An empty or missing text
							// shows no_track instead.
							if (nowPlaying != null && nowPlaying.length() != 0) {
								if (audioService != null &&
										audioService.getState() == PlaybackState.Stopped &&
										radio.statusText != null &&
										!radio.statusText.equals(
												getString(R.string.no_track)))
									nowPlaying = "";
							} else
								nowPlaying = getString(R.string.no_track);
							setTrackTitle(nowPlaying);
						} else
							if ("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED"
									.equals(action)) {
								// A track change is followed by state and text broadcasts.
							} else
								if ("com.mivorio.dev133737.app131212.broadcast.ERROR"
										.equals(action)) {
									// A service error message replaces the title; a missing
									// message leaves the title unchanged.
									String nowPlaying = intent
											.getStringExtra("com.mivorio.dev133737.app131212.extra.ERROR_MESSAGE");
									if (nowPlaying != null)
										setTrackTitle(nowPlaying);
								}
			}
		}
	}
}
