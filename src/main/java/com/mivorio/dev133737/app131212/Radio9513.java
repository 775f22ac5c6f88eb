/*
 * List activity for a radio playlist: it shows tracks from bundled resource arrays, plays them
 * through a bound AudioService and keeps its controls in step with service broadcasts. onCreate
 * either builds the list directly or asks the Radio9513_PlaylistManager service to load a saved
 * JSON playlist, with expansion as the fallback. onStart binds the service and registers three
 * receivers that write into this class's package-visible fields; onStop unbinds, unregisters and
 * saves. Commands go to the service as started intents whose actions come from the bound stub, and
 * dialogs 2 and 3 show track info fetched by background tasks.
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
 * Activity that lists the tracks of the radio playlist and lets the user
 * play them.
 */
public class Radio9513 extends SherlockListActivity implements View.OnClickListener
{
	// Configurable stuff
	static boolean autoPlayEnabled = true;
	/**
	 * Consulted in onCreate with the "button_grid" key to decide whether the action bar shows
	 * home-as-up. Because it is static, one instance serves every activity instance.
	 */
	private static HomeAsUpChecker buttonGridLayout = new HomeAsUpChecker();

	// State data we need to keep
	private int listOffset;
	/**
	 * -1 means not yet chosen. onCreate fills it once from ActionBarHelper, and onStart and the
	 * share texts reuse it to select and name the navigation item.
	 */
	int actionBarStyle = -1;
	/**
	 * Holds the list's saved scroll state from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState;
	/**
	 * True keeps the refresh item in the options menu. It is set when the playlist can be expanded
	 * and is carried through the saved bundle.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * A spinner request made while no refresh item exists; onCreateOptionsMenu applies it once the
	 * item is created. It is saved under "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;
	/**
	 * These flags decide which context menu entries onCreateContextMenu adds, and
	 * onContextItemSelected checks them again before acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	/**
	 * Each receiver is created and registered in onStart only while null, then unregistered and
	 * nulled in onStop, so it is registered at most once per start.
	 */
	private Radio9513$AudioServiceReceiver audioServiceReceiver;	private Radio9513$PlaylistManagerReceiver playlistManagerReceiver;	private Radio9513$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Refreshed from the podcast preferences on every onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;

	/**
	 * One toast is kept for showToast, so a new message replaces the old text instead of queueing
	 * another toast.
	 */
	private Toast statusToast = null;

	// State shared with the receivers, listeners and tasks
	boolean showingTrackInfo;  // the dialog is showing
	View trackInfoView;        // the dialog's view
	AudioItem pendingTrackInfoItem;  // item for active CancelableTask
	CancelableTask trackInfoTask;  // track info in progress
	/**
	 * True only for a creation without a saved bundle. While it is true, refreshListAdapter starts
	 * track 0 once and then clears it.
	 */
	boolean firstLoad;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared on every onPause.
	 */
	private boolean retainingInstance;
	int trackInfoScrollY;  // scrolling position of dialog
	String trackTitle;  // title of track whose details are shown in dialog
	String trackAlbum;  // album of track whose details are shown in dialog
	String trackArtist; // artist of track whose details are shown in dialog
	String trackYear;   // year of track whose details are shown in dialog
	String trackShoutcast;  // Shoutcast notice on track whose details are shown in dialog
	String trackDescription;  // description of track whose details are shown in dialog
	Playlist playlist;  // playlist
	String statusText;  // current track or state message
	/**
	 * Looked up lazily by setTimeText; the receivers also use it as the view the blink timer hides
	 * and shows. Unlike trackTitleView and seekBar, onStop keeps it.
	 */
	TextView timeCurrentView;
	private TextView trackTitleView;  // for displaying the current song title
	/**
	 * Cleared in onStop and looked up again only by the audio receiver's Stopped branch, so other
	 * updates skip it while it is null.
	 */
	SeekBar seekBar;

	AudioService audioService;  // audio service stub
	CacheManager pendingLoader;
	AudioCacheService audioCacheService;  // stub for audio cache service
	boolean cacheServiceBound = false;

	// Stuff used by UI controls
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImageView;

	// Internal stuff
	ServiceConnection cacheConnection;
	/**
	 * The same connection object is passed to bindService in onStart and playTrack, and to
	 * unbindService in onStop.
	 */
	private ServiceConnection audioConnection;
	CacheCleanupTask cacheCleanupTask;
	/**
	 * Set before bindService so that onStart does not bind twice while a connection is pending.
	 * onStop resets it only when serviceBound is true.
	 */
	private boolean bindRequested = false;
	/**
	 * Decides whether onStop unbinds and whether playTrack binds; onStop clears it.
	 */
	boolean serviceBound = false;
	boolean blinkVisible = false;
	/**
	 * Blink timer for the time display. It is started while playback is paused and stopped when
	 * any other state arrives.
	 */
	RepeatingTimer progressTimer;
	/**
	 * Posted on the time view one second later by updateNowPlayingUi while the service plays.
	 */
	Runnable progressRunnable;
	/**
	 * Created on the thread that builds the activity. onPrepareDialog posts its track-info error
	 * and failure notices through it, so they run after dialog preparation returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Creates the service connections, the blink timer and the progress updater.
	 */
	public Radio9513()
	{
		super();

		// The connections, timer and runnable are built in the constructor, so they exist for the
		// whole instance before any lifecycle callback. Each receives this activity so it can
		// report back into its fields.
		audioConnection = new RadioServiceConnection(this);
		cacheConnection = new CacheServiceConnection2(this);
		progressTimer = new RepeatingTimer(new VisibilityBlinkTask(this));
		progressRunnable = new ProgressUpdateTask(this);
	}

	/**
	 * Creates a human-readable description of the given track.
	 *
	 * @param audioItem the audio item to describe
	 * @return a human-readable description of the given track
	 */
	private String describeTrack(AudioItem audioItem) {
		// Format depends on what we have for this track.  If we have metadata,
		// use it; otherwise just use the file name.
		String info;
		String description;
		// A null item yields empty info. An item without a title falls back to its uri, or to
		// empty text when the uri is also missing, and skips the metadata and the uri suffix
		// below.
		if (audioItem != null) {
			description = audioItem.getTitle();
			if (description == null || description.length() <= 0) {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0)
					info = audioItem.getUri();
				else
					info = "";
			}
			else {
				info = audioItem.getTitle();

				String album = audioItem.getAlbum();
				boolean isAlbumSet = ( album != null && album.length() > 0 );

				String artist = audioItem.getArtist();
				boolean isArtistSet = ( artist != null && artist.length() > 0 );

				String year = audioItem.getYear();
				boolean isYearSet = (year != null && year.length() > 0);

				// Only the non-empty parts are joined with ", ", in album, artist, year order.
				// Example: title "Song", no album, artist "Band" and year "1999" give "Song (Band,
				// 1999)"; with no metadata the title stands alone.
				if (isAlbumSet || isArtistSet || isYearSet) {
					info += " (";

					if (isAlbumSet) {
						info += album;

						if (isArtistSet) {
							info += ", " + artist;
						}
						if (isYearSet) {
							info += ", " + year;
						}
					} else if (isArtistSet) {
						info += artist;
						if (isYearSet) {
							info += ", " + year;
						}
					} else if (isYearSet) {
						info += year;
					}

					info += ")";
				}

				// Remote items also get their uri after a space, so "Song (Band)" becomes "Song
				// (Band) " followed by the uri.
				if (audioItem.isRemote()) {
					if (info.length() > 0)
						info += " ";
					info += audioItem.getUri();
				}
			}
		} else {
			info = "";
		}

		// The info is substituted into the listening_to format string, which is the text callers
		// display and share.
		return getString(R.string.listening_to, info);
	}


	/**
	 * Sets the content view, a layout defined in XML, restores the saved
	 * state and loads or builds the playlist.
	 *
	 * @param bundle used to restore state
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Load layout
		setContentView(R.layout.audio_list);

		// Radio controls
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		// The controls layout replaces the stub. With NO_ID as the inflated id, the inflated root
		// keeps the id from its own layout; a failed inflation hides the stub instead.
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View root = stub.inflate();
			if (root == null)
				stub.setVisibility(View.GONE);
			else {
				// Set text color
				TextView titleView = (TextView)root.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// parse throws IllegalArgumentException for text it rejects, which leaves
						// the title color as the layout set it.
						int color = ColorParser.parse("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException iaex) {
						// do nothing, we just won't change the color
					}
				}
			}
		}

		// Each button is looked up only if it is not already cached, and routes its clicks to
		// onClick.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		// Set up Analytics
		Analytics.init(this);

		// Configure action bar
		if (actionBarStyle == -1)
			actionBarStyle = ActionBarHelper.getNavigationIndex(this);
		// Without a support action bar, configuration and navigation setup are skipped;
		// actionBarStyle keeps any value set earlier.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, buttonGridLayout.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.setupNavigation(actionBar, actionBarStyle);
		}

		// Register the list for context menus
		final ListView listView = getListView();
		// Long presses on rows now reach onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(listView);

		// Set background image
		backgroundImageView = (ImageView) findViewById(R.id.background_image);
		// The image is set only when the layout has this view; onDestroy clears it again.
		if (backgroundImageView != null)
		BackgroundImageHelper.setImage(backgroundImageView, getResources(), R.drawable.radio9513_background_image);

		// Is there an image overlay?
		View overlay = findViewById(R.id.background_frosting);
		if (overlay != null) {
			// Semi-transparent gray overlay
			overlay.setBackgroundColor(0x7F333333);
		}

		// Restore state
		boolean restoringTrackInfo = false;
		// The keys here must match those written in onSaveInstanceState. restoringTrackInfo is
		// true when the info dialog was showing or a track-info fetch was pending.
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = bundle.getParcelable("GettingTrackInfo");
			restoringTrackInfo = (pendingTrackInfoItem != null) || showingTrackInfo;
			trackTitle = bundle.getString("TrackInfoTitle");
			trackAlbum = bundle.getString("TrackInfoAlbum");
			trackArtist = bundle.getString("TrackInfoArtist");
			trackYear = bundle.getString("TrackInfoYear");
			trackShoutcast = bundle.getString("TrackInfoShoutcast");
			trackDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				// setTrackTitle restores both the displayed title and statusText itself.
				setTrackTitle(statusText);
			}
			// These flags are restored before the playlist logic below, which may overwrite them
			// when the manager is idle.
			refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}

		// Load playlist on first run only
		firstLoad = (bundle == null);

		// If the playlist manager is busy, our receiver will get the playlist when it's done
		if (!Radio9513_PlaylistManager.isLoading(this)) {
			// See if the playlist can be expanded
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio9513_track_types, R.array.Radio9513_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// A saved playlist may be up to a day old; when track info is being
				// restored, any saved playlist is accepted
				long maxAgeMs = ((!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L);

				// Try to load playlist from storage, which skips the more expensive parsing steps
				final Intent intent = new Intent("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.action.LOAD", null, this, Radio9513_PlaylistManager.class);
				// Sent with the same file name that savePlaylist and expandPlaylist use, so all
				// three refer to one stored playlist.
				intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", "Radio9513_playlist.json");
				intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
				// startService returns at once, so playlist keeps its old value, possibly null,
				// until the receiver replaces it; code reading playlist has to cope with null.
				startService(intent);
			} else
			{
				// Build playlist
				playlist = new PlaylistExpander(this).setFolder("Radio9513/radio_playlist_131212_133737_9513").
						setTracks(this, R.array.Radio9513_track_files,
								R.array.Radio9513_track_titles,
								R.array.Radio9513_track_descriptions,
								R.array.Radio9513_track_types).
						setAdvanceMode(AdvanceMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).
						setOwnerClass(getClass().getName()).build();

				// Refresh list view
				refreshListAdapter(listView);
			}
		}
		else {
			// On a fresh start, find out again whether the playlist can be expanded
			if (bundle == null) {
				// A restored instance keeps the flags read from the bundle instead.
				needRefreshAction = playlistExpandable =
						Playlist.isExpandable(this, R.array.Radio9513_track_types, R.array.Radio9513_track_files);
			}

			// Display spinner if the playlist is being expanded
			if (Radio9513_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Control music volume using the device's volume buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Register activity
		ActivityTracker.onCreate();

		// Set up ads if necessary
		AdHelper.setupAds(this);
	}

	/**
	 * Adds sound action options to the list items' context menus.
	 *
	 * @param menu the context menu
	 * @param view the list view
	 * @param menuInfo info on the context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because onCreate registers only the list view for context menus.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// Adjust the adapter position by the list offset
		final int getItemIndex = info.position + listOffset;

		// Only add extra options if we have a playlist and the item actually exists
		if (playlist != null && playlist.isValidIndex(getItemIndex)) {
			// The playlist index is the adapter position plus listOffset. Every item added below
			// stores the raw position as its id, and onContextItemSelected adds listOffset again.
			// Example: with listOffset 0, a long press on row 3 adds items with id 3 that act on
			// playlist index 3.
			AudioItem item = playlist.getItem(getItemIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Group ids pick the action in onContextItemSelected. Group 6 (track info) is
				// added only when the item exists; groups 1 to 4 (sound and share options) are
				// added when their flags allow.
				menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneEnabled)
				menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			if (notificationSoundEnabled)
				menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			if (alarmSoundEnabled)
				menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);

			if (shareEnabled)
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Creates a dialog. Our dialogs display track metadata, track info
	 * progress and an "about" box.
	 *
	 * @param id specifies the dialog to create
	 * @return the specified dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;

		// Each id must match what onPrepareDialog expects: dialog 2 is filled there from the track
		// fields, and preparing dialog 3 starts the fetch.
		switch(id) {
			case 0: // about
				result = AboutDialogs.createAboutDialog(this);
				break;

			case 2: // track info

				// Create custom dialog content
				LayoutInflater factory = LayoutInflater.from(this);
				// Inflated without a parent because the dialog hosts it. It is kept in
				// trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll position.
				final View entryView = factory.inflate(R.layout.audio_track_info, null);
				trackInfoView = entryView;

				// Create dialog
				result = new AlertDialog.Builder(this).
						setTitle(R.string.track_info_dialog_title).
						setView(entryView).
						setPositiveButton(android.R.string.ok, new ClickDismissListener(this)).
						setOnCancelListener(new CancelDismissListener(this)).create();
				break;

			case 3: // getting track info
				// The cancel listener receives the activity, whose trackInfoTask holds the running
				// fetch.
				ProgressDialog progress = new ProgressDialog(this);
				result = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);

				// Set up a listener so we can cancel
				progress.setOnCancelListener(new CancelTrackLoadListener(this));
				break;

			default:
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}

	/**
	 * Creates the options menu.
	 *
	 * @param menu the options menu
	 * @return true if the menu is to be displayed
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add static menu items from XML
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Enable/disable options
		if (shareProviderEnabled) {
			// Set up a share intent
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share intent is built once here, so the provider shares what was playing
				// when the menu was created.
				ShareActionProvider share = (ShareActionProvider)shareItem.getActionProvider();
				share.setShareHistoryFileName("share_history.xml");
				share.setShareIntent(buildShareIntent());
			}
		}
		else
		{
			// Remove menu item
			menu.removeItem(R.id.share);
		}

		// Add frequently-used menu items in the action bar
		ActionBarHelper.inflateCommonMenu(inflater, menu);

		// Add the refresh button - only if needed, and show progress if a refresh is pending
		if (needRefreshAction) {
			// Keeping the item lets showRefreshProgress and hideRefreshProgress swap its action
			// view. A spinner requested earlier is applied now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshProgress();
		} else {
			// Remove the item so it doesn't throw an exception if we try to change it
			refreshMenuItem = null;
			// With the item gone, refreshMenuItem is null and showRefreshProgress only records the
			// request.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Cancels any track info task, drops the audio service reference and
	 * releases the background image.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy();
		super.onDestroy();
		// The running fetch is cancelled with interruption allowed. The pending item is cleared in
		// both branches, so nothing refers to it after destruction.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
			pendingTrackInfoItem = null;
		} else
			pendingTrackInfoItem = null;
		// The binding itself was released in onStop; this only drops the stub reference.
		audioService = null;

		// Clear background image
		if (backgroundImageView != null) {
			// Clearing both drawables lets the background image be freed along with the activity.
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	/**
	 * Handles a click on a track by playing the track.
	 *
	 * @param listView the list view
	 * @param view the view item
	 * @param position the position of the view in the list
	 * @param id the ID of the view in the list
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative indexes, which a negative listOffset would produce for leading rows, are
		// ignored. Otherwise the row's track plays and an analytics event is sent.
		final int getItemIndex = position + listOffset;
		if (getItemIndex >= 0) {
			playTrack(getItemIndex);
			Analytics.trackEvent("Radio", "Play", "Radio9513");
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Responds to options menu selections.
	 *
	 * @param item the menu item select action
	 * @return true if this method handles the menu event
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		// Handle item selection
		switch (item.getItemId()) {
			// Stopping is sent as the service's own stop action. Without a bound service, the item
			// is still consumed.
			case R.id.stop:

				// Stop playback
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));

				// Consume event
				{
					result = true;
				}
				break;

			// The list scroll is saved before expansion so that refreshListAdapter can restore it
			// when PLAYLIST_EXPANDED arrives; expandPlaylist also starts the spinner.
			case R.id.refresh:
				// Save the list position, then refresh the playlist
				savePlaybackPosition();
				expandPlaylist();

				// Record use of options menu
				Analytics.trackEvent("Radio", "Refresh", "Radio9513");
				Analytics.trackEvent("Radio", "Refresh", null);

				// Consume event
				{
					result = true;
				}
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				result = true;
				break;

				// Handle things implemented via preferences
			case R.id.shuffle_mode_on:
				// The shuffle cases leave result false, so after the mode changes the item still
				// goes on to ActionBarHelper and the superclass.
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				// Repeat items are consumed only when a playlist exists; otherwise they fall
				// through to the toolbar handler.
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
				// This item only shows the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;

			default:
				break;
		}

		// See if it is a toolbar item
		if (!result) {
			// Unhandled items are offered to the shared toolbar handler first, then to the
			// superclass.
			if (ActionBarHelper.handleOptionsItem(this, item))
				result = true;
		}

		if (!result)
			result = super.onOptionsItemSelected(item);

		return result;
	}

	/**
	 * Saves the list position.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.beforePause();
		ActivityTracker.onPause();
		// Every pause writes the list scroll position and playlist state to preferences, then
		// resets retainingInstance until onRetainNonConfigurationInstance sets it again.
		super.onPause();

		// Save current position
		savePlaybackPosition();

		// Don't retain instance unless onRetainNonConfigurationInstance() is called
		retainingInstance = false;
	}

	/**
	 * Fills in the track info dialog, starts getting track info or refreshes
	 * the about box.
	 *
	 * @param id specifies the dialog to display
	 * @param dialog the dialog to display
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {

			// The info view is filled only while showingTrackInfo is set and the dialog view
			// exists. Artist, album, year, Shoutcast notice and description each have a heading, a
			// separator line and a text view. All three are shown when the value is non-empty and
			// set to GONE otherwise, so an empty section takes no space.
			if (showingTrackInfo && trackInfoView != null) {
				// Set track info text
				TextView view;
				View headingView;
				View headingLine;

				// Title
				view = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					// An empty or missing title shows the track_has_no_title placeholder rather
					// than a blank line.
					if (trackTitle != null && trackTitle.length() > 0) {
						view.setText(trackTitle);
					} else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				headingLine = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (headingLine != null)
						headingLine.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackArtist);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (headingLine != null)
						headingLine.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				// Album
				headingView = trackInfoView.findViewById(R.id.album_heading);
				headingLine = trackInfoView.findViewById(R.id.album_line);
				view = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (headingLine != null)
						headingLine.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackAlbum);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (headingLine != null)
						headingLine.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				// Year
				headingView = trackInfoView.findViewById(R.id.year_heading);
				headingLine = trackInfoView.findViewById(R.id.year_line);
				view = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (headingLine != null)
						headingLine.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackYear);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (headingLine != null)
						headingLine.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				// Shoutcast notice
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				headingLine = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (headingLine != null)
						headingLine.setVisibility(View.VISIBLE);
					if (view != null) {
						view.setText(trackShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (headingLine != null)
						headingLine.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				// Description
				headingView = trackInfoView.findViewById(R.id.description_heading);
				headingLine = trackInfoView.findViewById(R.id.description_line);
				view = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (headingLine != null) headingLine.setVisibility(View.VISIBLE);
					if (view != null) {
						// We have to set the text before we post our scrolling task
						view.setText(trackDescription);
						view.setVisibility(View.VISIBLE);

						// Restore scrolling position after text change
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// The post delays scrolling until the new text has been laid out; the task
						// receives the activity and the scroll view.
						if (scrollView != null)
							scrollView.post(new ScrollToPositionTask2(this, scrollView));
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (headingLine != null)
						headingLine.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {
			// AudioItem
			AudioItem fromItem = pendingTrackInfoItem;
			// Dialog 3 starts the fetch for pendingTrackInfoItem. Live streams go to a
			// RemoteInfoTask with the item's uri. Assets are opened from the app's assets. Other
			// items go to a MetadataLoadTask with the uri. trackInfoTask keeps the task so
			// onDestroy can cancel it.
			if (fromItem != null) {

				// See what the source is and get the track info
				if (fromItem.getSourceType().isLiveStream()) {
					// Show track info for Uri listed in playlist
					pendingTrackInfoItem = fromItem;
					Radio9513StreamInfoListener listener = new Radio9513StreamInfoListener(this, fromItem);
					RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
					trackInfoTask = remoteTask;
					remoteTask.execute(fromItem.getUri());
				} else {
					// Get track info from metadata
					pendingTrackInfoItem = fromItem;
					TrackInfoCallback listener = new TrackInfoCallback(this, fromItem);
					if (fromItem.isAsset()) {
						MetadataLoadTask assetTask = new MetadataLoadTask(listener);
						trackInfoTask = assetTask;
						AssetFileDescriptor afd;
						try {
							String fileName = fromItem.getUri();
							String path = playlist != null ? playlist.getFolder() : null;
							// Asset names are relative to the playlist folder: folder F and uri
							// a.mp3 open F/a.mp3. An empty or missing folder uses the uri as it
							// is.
							if (path != null && !"".equals(path))
								fileName = path + "/" + fileName;

							afd = getAssets().openFd(fileName);
							assetTask.execute(afd);
						} catch (IOException e) {
							// When the asset cannot be opened, the task and item are cleared so no
							// later state refers to them, and the error notice is posted to run
							// after this method returns.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) handler.post(new TrackInfoErrorTask2(this, fromItem));
						}
					} else {
						MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
						trackInfoTask = metadataTask;
						metadataTask.execute(fromItem.getUri());
					}
				}
			} else {
				// Without an item there is nothing to fetch, so a failure toast is posted and the
				// event is recorded.
				if (handler != null) handler.post(new TrackInfoFailToast(this));
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			// The about box's analytics notice is refreshed every time the box is shown.
			AboutDialogs.refreshAnalyticsNotice(dialog);
		}
	}

	/**
	 * Prepares the options menu.
	 *
	 * @param menu the menu to prepare
	 * @return true so the menu will be shown
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Notifies the activity tracker on restart when the playlist is expandable.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only instances with an expandable playlist report restarts to the tracker.
		if (playlistExpandable)
			ActivityTracker.onRestart();
	}

	/**
	 * Restores the list view state.
	 *
	 * @param state the saved state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// The list state is only stored here; onResume applies it once, after the adapter may have
		// been set.
		super.onRestoreInstanceState(state);

		// Restore list view state
		listState = state.getParcelable("listState");
	}

	/**
	 * Restores the list view state and registers the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Restore list view state
		if (listState != null) {
			// Applied once and then cleared, so later resumes keep the user's own scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		// Register activity
		ActivityTracker.onResume(this);
	}
 /**
	 * Notes that the instance is being retained across a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// onPause clears this flag, so it is true only between this call and the next pause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}


	/**
	 * Saves the list view, track info and progress state.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Save list view state
		listState = getListView().onSaveInstanceState();
		// The list state is also kept in listState. The keys below mirror those read in onCreate
		// and onRestoreInstanceState.
		state.putParcelable("listState", listState);

		// See if we're getting track info
		if (pendingTrackInfoItem != null)
			state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

		// See if we're showing track info
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog, so a restored dialog reopens at the same
		// spot. When the dialog is not showing, no scroll offset is written.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// The track fields are saved even when no dialog is showing, possibly as null strings.
		state.putString("TrackInfoTitle", trackTitle);
		state.putString("TrackInfoAlbum", trackAlbum);
		state.putString("TrackInfoArtist", trackArtist);
		state.putString("TrackInfoYear", trackYear);
		state.putString("TrackInfoShoutcast", trackShoutcast);
		state.putString("TrackInfoDescription", trackDescription);

		// Save spinner state
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	/**
	 * Binds to the music service and registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart();

		// Set up action bar in case the user used Back to navigate
		ActionBarHelper.selectNavigationItem(getSupportActionBar(), actionBarStyle);

		// Get playback mode
		playbackMode = PodcastPreferences.getPlayerType(this);

		// Bind the player service
		if (!serviceBound && !bindRequested) {
			// bindRequested is set first, so a second onStart before the connection completes does
			// not bind again; onStop resets it only after a successful bind. BIND_AUTO_CREATE
			// creates the service if it is not running.
			bindRequested = true;

			Intent serviceIntent = new Intent("com.mivorio.dev133737.app131212.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 3);

			// Bind to it
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Create and register broadcast receiver for audio service
		if (audioServiceReceiver == null) {
			// Each filter must list every action its receiver checks; an action not added here is
			// never delivered. Receivers are created only while null, so repeated starts do not
			// register twice.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev133737.app131212.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio9513$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, intentFilter);
		}

		// Create and register broadcast receiver for ringtone service
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio9513$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, intentFilter);
		}

		// Create and register broadcast receiver for playlist manager
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio9513$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, intentFilter);
		}

		// Display track time if we're playing
		updateNowPlayingUi();

		// Analytics
		Analytics.trackActivityStart(this, "Radio");
	}

	/**
	 * Saves the playlist, unbinds from the player service and releases
	 * the broadcast receivers.
	 */
	@Override
	protected void onStop() {
		// The save below happens only when the playlist is expandable and the manager is not
		// already saving, so two saves do not overlap.
		super.onStop();

		// Save playlist
		if (playlistExpandable && !Radio9513_PlaylistManager.isSaving(this))
			savePlaylist();

		// Terminate cache cleanup task if running
		if (cacheCleanupTask != null) {
			// A running cleanup task is cancelled with interruption allowed and then dropped.
			cacheCleanupTask.cancel(true);
			cacheCleanupTask = null;
		}

		// Unbind from the player service
		if (serviceBound) {
			// Unbinding only when bound, and resetting both flags, lets the next onStart bind
			// afresh.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Release registered broadcast receivers
		if (audioServiceReceiver != null) {
			// Receivers are nulled after unregistering so that onStart creates and registers new
			// ones; broadcasts sent while stopped are not seen.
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

		// Forget cached views
		trackTitleView = null;
		// Dropping these cached views makes setTrackTitle and the audio receiver look them up
		// again after a restart.
		seekBar = null;

		// Stop progress indicator if it is displayed
		hideRefreshProgress();

		// Unregister activity
		ActivityTracker.onStop();

		// Analytics
		Analytics.trackActivityStop(this);
	}

	/**
	 * Shows the progress spinner on the refresh item, or remembers to show it
	 * once the item exists.
	 */
	private void showRefreshProgress() {
		// When the item is present, the spinner replaces it at once and nothing stays pending.
		// When it is absent, the request is remembered for onCreateOptionsMenu and saved across
		// recreation.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else
			refreshInProgress = true;
	}

	/**
	 * Restores the refresh item's normal look if it exists and drops any pending spinner request.
	 * It runs when expansion finishes or fails, and in onStop.
	 */
	void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * Sets an audio item as a notification sound, ringtone, or alarm sound.
	 *
	 * @param position the position of the audio item in the playlist
	 * @param soundType sound type to set
	 */
	private void setAsSound(int position, int soundType) {
		// Set as sound
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Checks run in this order: storage mounted, playlist present, index valid, not a live
			// stream, and, for ringtones only, a phone-capable device. Each failure shows a toast
			// naming the problem or the sound type.
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				else
					item = null;
				if (item != null) {
					// Live streams cannot be assigned as sounds; soundTypeName fills in the toast
					// text.
					if (item.getSourceType().isLiveStream()) {
						// live stream - can't be assigned
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								soundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else {
						// A device without a phone type can't use a ringtone
						TelephonyManager networkInfo = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// Without a TelephonyManager the device is treated as phone-capable. Only
						// PHONE_TYPE_NONE blocks ringtones, and notification and alarm sounds are
						// allowed regardless.
						boolean isCellConnected = true;
						if (networkInfo != null) {
							if (networkInfo.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
								isCellConnected = true;
							else
								isCellConnected = false;
						}

						// OK if not setting a ringtone or if cell connected
						if (!isCellConnected && soundType == RingtoneManager.TYPE_RINGTONE) {
								Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG).show();
						} else
						{
							// Launch service to set ringtone
							Intent svcIntent = new Intent(this, SetRingtoneService.class);
							// The service receives the item, its folder and the RingtoneManager
							// type; its result broadcasts go to SetRingtoneReceiver.
							svcIntent.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_ITEM", item);
							svcIntent.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							svcIntent.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(svcIntent);
						}
					}
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					soundTypeName(soundType)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Handles events generated by the onscreen widgets.
	 *
	 * @param view the view that received the click event
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			// Play hands this playlist to the service, refreshes it and starts the play action at
			// the playlist's current index, or 0 without a playlist. Nothing happens until the
			// service is bound.
			if (id == R.id.play) {

				// Play track
				if (audioService != null) {
					// Check if active playlist has changed
					audioService.setPlaylist(playlist);
					audioService.refresh();

					// Resume play position
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);

					// Analytics
					Analytics.trackEvent("Radio", "Play", "Radio9513");
				}
			} else if (id == R.id.pause) {
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			} else if (id == R.id.stop) {
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, the command goes to the service.
				// Otherwise only the local playlist cursor moves, and the adapter redraws its
				// highlight.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					// Move to prev track (if any)
					if (playlist != null) {
						playlist.previous();

						// Notify list adapter so it updates the selection highlight
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

				}
			} else if (id == R.id.next) {
				// Mirrors the previous-track branch, except that the local step calls next with
				// AdvanceMode.MANUAL.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					// Move to next track (if any)
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);

						// Notify list adapter so it updates the selection highlight
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
				// turns shuffle off. setPlaylistMode saves and announces the new mode.
				PlaylistMode mode = currentPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			} else if (id == R.id.indicator_repeat_box) {
				// Get current repeat mode and cycle through them
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. Without a playlist
				// the cycle starts from OFF, so the first tap selects ONE_TRACK.
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}

		}
	}

	/**
	 * Dispatches context menu choices by group id. The item id holds the adapter position, and
	 * adding listOffset turns it into a playlist index. Handled groups return true; unknown groups
	 * and items with id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;

		final int id = item.getItemId();
		if (id != (-1)) {
			// Adjust the adapter position by the list offset
			final int getItemIndex = id + listOffset;

			// Group ids here must match those added in onCreateContextMenu.
			switch (item.getGroupId()) {
				case 1: // set as ringtone
					// The flags are checked again, so a disabled option does nothing even if its
					// item was added.
					if (ringtoneEnabled) {
						setAsSound(getItemIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2: // set as notification sound
					if (notificationSoundEnabled) {
						setAsSound(getItemIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3: // set as alarm sound
					if (alarmSoundEnabled) {
						setAsSound(getItemIndex, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4: // share
					// Share track
					Intent intent = null;
					if (shareEnabled) {
						if (playlist != null) {
							// The share text is the track description, or listening_to with the
							// action bar title when that description is empty. No intent is
							// started if any lookup fails.
							AudioItem audioItem = playlist.getItem(getItemIndex);
							if (audioItem != null) {
								// Show track info in summary
								String trackDescription = describeTrack(audioItem);

								// Set full title
								String trackMessage;
								if (trackDescription.length() == 0)
									trackMessage = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
								else
									trackMessage = trackDescription;

								// Start an activity for the share action
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, trackMessage);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					// Launch the intent
					if (intent != null)
						startActivity(intent);
					break;

				case 6: // track info
					// Show track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(getItemIndex);
						if (audioItem != null) {
							// Get metadata
							pendingTrackInfoItem = audioItem;
							// Dialog 3 shows progress, and preparing it starts the fetch for
							// pendingTrackInfoItem.
							showDialog(3);
						}
					}
					break;

				case 14: // play track
					// Play track
					playTrack(getItemIndex);
					Analytics.trackEvent("Radio", "Play", "Radio9513");
					break;

				case 15: // replay track
					// Play track
					playTrack(getItemIndex);
					Analytics.trackEvent("Radio", "Play", "Radio9513");
					break;

				// Acts only when the service is on this same playlist and the chosen row is its
				// current track. Auto-play is turned off before the pause action is sent.
				case 16: // resume playing
					// Resume play
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(getItemIndex)) {
						// Make sure playlist is in sync
						audioService.refresh();
						audioService.setAutoPlay(false);

						// Start service
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;

				// Same guard as the case above, ending with the service's stop action.
				case 17: // stop playing
					// Stop play (reset to beginning)
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(getItemIndex)) {
						// Make sure playlist is in sync
						audioService.refresh();
						audioService.setAutoPlay(false);

						// Start service
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;

				case 18: // reset playback position
					// Reset position to beginning
					if (audioService != null && playlist != null) {
						boolean resetting = false;

						// For the service's current track, the service position is reset and the
						// cache's stored progress for that uri is set to 0. For any other track
						// only the cache progress changes, and only when the cache service is
						// bound. The list redraws only if something was reset.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(getItemIndex)) {
							// Make sure playlist is in sync
							audioService.refresh();
							audioService.setAutoPlay(false);

							// Reset current track position to 0msec
							audioService.resetPosition();

							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getItemUri(getItemIndex), 0);

							resetting = true;
						} else {
							// Only the cache manager needs updating here
							if (audioCacheService != null) {
								// Reset playback position
								audioCacheService.setProgress(playlist.getItemUri(getItemIndex), 0);
								resetting = true;
							}
						}

						// Update displayed status
						if (resetting) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;

				case 11: // download and play
					// Download to local cache
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(getItemIndex);
						if (audioItem != null) {
							// Download if not a live stream
							if (audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
								// Download
								if (audioCacheService != null) {
									// Only cacheable items that are not live streams are
									// downloaded. Without a bound cache service, the download is
									// requested through an intent to AudioCacheService instead.
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									// Use the intent service, the bound service isn't available
									final Intent cacheIntent = new Intent("com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
									cacheIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", audioItem.getUri());
									cacheIntent.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", true);
									startService(cacheIntent);
								}

								// Record analytics event
								Analytics.trackEvent("Radio", "Play", "Radio9513");
							}
						}
					}
					break;

				case 12: // download for later
					// Download to local cache
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(getItemIndex);
						if (audioItem != null) {
							// Download if not a live stream
							if (audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
								// Download
								if (audioCacheService != null) {
									// Same as the case above, except that the fallback intent sets
									// AUTOPLAY to false and no analytics event is recorded.
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									// Use the intent service, the bound service isn't available
									final Intent cacheIntent = new Intent("com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
									cacheIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", audioItem.getUri());
									cacheIntent.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
					}
					break;

				case 13: // cancel download
					// Cancelling needs the bound cache service; this case has no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(getItemIndex);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
					break;

				case 19: // delete from cache
					// Delete locally cached track
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(getItemIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Deleting falls back to the DELETE intent when the cache service
								// is not bound.
								audioCacheService.deleteCachedFile(audioItem.getUri());
							} else {
								// Use the intent service, the bound service isn't available
								final Intent cacheIntent = new Intent("com.mivorio.dev133737.app131212.AudioCache.action.DELETE", null, this, AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", audioItem.getUri());
								startService(cacheIntent);
							}
						}
					}
					break;

				default:
					// Unknown groups return the superclass result directly and skip the true
					// below.
					return super.onContextItemSelected(item);
			}

			result = true;
		} else
			result = super.onContextItemSelected(item);

		return result;
	}

	/**
	 * Sets the track title and saves it so we can recall it later.
	 *
	 * @param title the track title
	 */
	void setTrackTitle(String title) {
		// statusText is updated even when the view cannot be found, so the title survives in the
		// saved bundle and onCreate reapplies it.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Sets the cached time view to the specified text.
	 *
	 * @param value the time or status message to display
	 */
	void setTimeText(String value) {
		// Without a time view in the layout, the text is dropped.
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(value);
	}

	/**
	 * Checks whether the track with the given uri is in the audio cache.
	 *
	 * @param uri the track uri
	 * @return true if the cached file exists
	 */
	boolean isTrackCached(String uri) {
		// False when the cache service is not bound or the uri is empty. Otherwise it checks that
		// the service's path for the uri exists as a file.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hands a new playlist to the audio service, carrying over the current
	 * track and playback state from the service's playlist when they match.
	 *
	 * @param activity the activity
	 * @param newPlaylist the new playlist
	 */
	static void mergePlaylist(Radio9513 activity, Playlist newPlaylist) {
		// Without a service or a new playlist, nothing happens. A service with no playlist simply
		// receives the new one.
		if (activity.audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = activity.audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.clearCache();
				// When the service's playlist is identical to the activity's, the index is left
				// alone and only the state is copied. Otherwise, a new playlist that is not the
				// same as the service's is rejected, and the service keeps its own list.
				if (!currentPlaylist.isIdenticalTo(activity.playlist)) {
					if (!currentPlaylist.isSameAs(newPlaylist))
						return;

					// Find the playing track in the new playlist
					int index = currentPlaylist.getCurrentIndex();
					// The service's index is trusted only if its item at that index matches the
					// service's current item. Example: an index of -1, or an index of 4 whose item
					// differs, leads to a search of the new playlist for the current item, then
					// for its uri. If both fail, the index is -1 and the new playlist keeps its
					// own index.
					if (index == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOf(currentItem.getUri());
						} else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The new playlist carries the service's playback state, which
				// savePlaybackPosition later writes to preferences.
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			// setPlaylist is followed by refresh, as everywhere else in this class.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist.
	 */
	final void expandPlaylist() {

		final Intent intent = new Intent(
				"com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.action.EXPAND", null, this,
				Radio9513_PlaylistManager.class);
		// The playlist sent carries only the folder, modes and owner; the manager receives the
		// four resource array ids to fill in the tracks. Repeat is forced off, as in onCreate.
		Playlist playlist2 = new PlaylistExpander(this).setFolder("Radio9513/radio_playlist_131212_133737_9513").
				setAdvanceMode(AdvanceMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).
				setOwnerClass(getClass().getName()).build();
		if (playlist2 != null) {
			intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist2);
			intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILES_RES_ID", R.array.Radio9513_track_files);
			intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio9513_track_titles);
			intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio9513_track_descriptions);
			intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio9513_track_types);
			intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", "Radio9513_playlist.json");
			// The manager saves after expanding, so the PLAYLIST_EXPANDED handler requests no save
			// itself. Completion arrives as PLAYLIST_EXPANDED, failure as ERROR with
			// ERROR_EXPANDING, and both hide the spinner.
			intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// Display spinner for background activity indicator
			showRefreshProgress();
		} else
		{
			// If no playlist could be built, the existing list is redisplayed and no spinner
			// starts.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}

	}

	/**
	 * Sets the list adapter so it displays our playlist.
	 *
	 * @param listView the list view
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once with the row layout; later calls hand it the current
			// playlist, which may be null.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio9513));
			else {
				PlaylistAdapter adapt = (PlaylistAdapter)getListAdapter();
				if (adapt != null)
					adapt.setPlaylist(playlist);
			}

			// The scroll position stored by savePlaybackPosition is restored, defaulting to row 0
			// at offset 0.
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null) {
				final int position = pref.getInt("listIndex", 0);
				final int offset = pref.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, offset);
			}

			// If this is the first time loading, start playback automatically.
			if (firstLoad && playlist != null && audioService != null) {
				// Auto-play happens on the first list refresh after a fresh creation, and only if
				// the service is already connected at that moment. firstLoad is cleared only when
				// playback was started, so a later refresh can still start it.
				playTrack(0);

				// We only want to do this once
				firstLoad = false;
			}
		}
	}

	/**
	 * Saves the list position and the playlist state to the preferences.
	 */
	private void savePlaybackPosition() {
		// Save list position (index, offset)
		final int index = getListView().getFirstVisiblePosition();
		final View view = getListView().getChildAt(0);
		// The first child's top offset keeps a partly scrolled row in place; an empty list stores
		// 0.
		final int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putInt("listIndex", index);
				e.putInt("listTop", top);
				if (playlist != null) {
					// The playback state name and current index are saved only when a playlist
					// exists. commit writes synchronously.
					e.putString("playerState", playlist.getPlaybackState().name());
					e.putInt("currentTrack", playlist.getCurrentIndex());
				}
				e.commit();
			}
		}
	}

	/**
	 * Gets a value that shows if the audio service is playing this
	 * activity's playlist.
	 *
	 * @return true if the current playlist is playing
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;

		// The field is copied to a local so the whole check uses one reference.
		AudioService localAudioService = audioService;
		if (localAudioService != null && playlist != null)
		{
			Playlist currPlaylist = localAudioService.getPlaylist();
			// Whether this counts as playing is decided by isSameAs against whatever playlist the
			// service holds.
			if (playlist.isSameAs(currPlaylist))
				result = true;
		}

		return result;
	}

	/**
	 * Sets the playlist mode.
	 *
	 * @param mode the playlist mode
	 * @param statusMessage description of the playlist mode, or null for no message
	 */
	private void setPlaylistMode(PlaylistMode mode, String statusMessage) {
		// Update playlist
		if (playlist != null)
			playlist.setPlaylistMode(mode);

		// Update the audio service's playlist (if any)
		Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		// The service's playlist, which may be a different object from this one, gets the same
		// mode. The mode name is stored under PLAYLIST_MODE in the shared AudioActivity
		// preferences.
		if (audioPlaylist != null)
			audioPlaylist.setPlaylistMode(mode);

		// Save mode in preferences
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev133737.app131212.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Show message
		if (statusMessage != null && statusMessage.length() > 0)
			showToast(statusMessage);
	}

	/**
	 * Sets the repeat mode.
	 *
	 * @param repeatMode the new repeat mode
	 * @param repeatMessage description of the repeat mode, or null for no message
	 */
	private void setRepeatMode(RepeatMode repeatMode, String repeatMessage) {
		// Set repeat mode
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		// Repeat goes to the service itself rather than to its playlist, and to the local
		// playlist. The name is stored under REPEAT_MODE in the same preferences.
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);

		// Save repeat mode in preferences data store
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev133737.app131212.AudioActivity", Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		// Show message
		if (repeatMessage != null && repeatMessage.length() > 0)
			showToast(repeatMessage);
	}

	/**
	 * Shows the given text in a toast, reusing the same toast each time.
	 *
	 * @param text the text for the toast
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// The toast is created once with empty text and reused for every later message.
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Shows either the play or the pause button.
	 *
	 * @param isPlaying used to decide which button is shown
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Update button states
		boolean isPlayingTracks = (isPlaying && isPlayingPlaylist());
		// Pause is shown only when isPlaying is true and the service is on this playlist; for
		// example, Preparing for another playlist still shows play. When both buttons exist,
		// exactly one of them is visible.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (isPlayingTracks)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlayingTracks)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Utility to get a user-friendly name given the type as defined
	 * by RingtoneManager.
	 *
	 * @param soundType the sound type
	 * @return a user-friendly name, e.g. "ringtone", "notification sound", etc.
	 */
	private String soundTypeName(int soundType) {
		String result;
		// Only the three RingtoneManager types used by onContextItemSelected are accepted; any
		// other value throws IllegalArgumentException.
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
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return result;
	}

	/**
	 * Starts playing the given track. We start the audio service with the
	 * play command, then bind to it if we aren't bound yet.
	 *
	 * @param position the track to play
	 */
	private void playTrack(int position) {
		// The local cursor moves even when no service is bound yet, so the highlight and a later
		// play use this index.
		if (playlist != null)
			playlist.setCurrentIndex(position);
		// The item is read from the adapter at the playlist index, so both must use the same
		// numbering.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			// Check if active playlist has changed
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is turned off before the explicit play intent names the track.
			audioService.setAutoPlay(false);

			// Start playing
			final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX", position);
			startService(serviceIntent);
			// Forgetting the title view makes the next setTrackTitle look it up again.
			trackTitleView = null;

			// Update UI
			if (!serviceBound) {
				// When not bound, the play intent itself is used to bind. When already bound, the
				// display is updated now.
				bindRequested = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else
				updateNowPlayingUi();
		}
	}

	/**
	 * Builds an intent for a share request that describes what is playing,
	 * or the playlist's current track.
	 *
	 * @return an intent for the share request
	 */
	private Intent buildShareIntent() {
		String trackMessage = "";
		String trackDescription = "";
		AudioService localAudioService = audioService;
		// An active service supplies the now-playing text, skipped when it is the no_track string,
		// plus the uri of a remote item. Otherwise the playlist's current item is described.
		if (localAudioService != null && localAudioService.isActive()) {
				// Set message body
				String trackTitle = localAudioService.getNowPlayingText();
				if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
					trackDescription = getString(R.string.listening_to, trackTitle);

				// Append the track's uri if the item asks for it
				AudioItem audioItem = localAudioService.getCurrentItem();
				boolean hasOtherTitle = (audioItem != null && audioItem.isRemote());
				if (hasOtherTitle)
				{
					if (trackDescription.length() > 0)
						trackDescription += " ";
					trackDescription += audioItem.getUri();
				}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				trackDescription = describeTrack(item);
		}

		// Example: with nothing playing and no current index, the text becomes listening_to with
		// the action bar title.
		if (trackDescription.length() == 0)
			trackMessage = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
		else
			trackMessage = trackDescription;

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackMessage);
		return intent;
	}

	/**
	 * Updates the "now playing" title, the time display and the play/pause
	 * buttons when the audio service is playing this activity's playlist.
	 */
	final void updateNowPlayingUi() {
		// Nothing changes unless the service is playing this playlist. An inactive service only
		// has its time reset to "0:00" before the buttons update.
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.isActive()) {
				// The title is set from the service only when no title view is cached yet, which
				// is the case after onStop or playTrack.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

				int seconds = audioService.getPosition();
				// -1 means the service reports no position, shown as "0:00".
				if (seconds != -1)
					setTimeText(TimeFormatter.format(seconds));
				else
					setTimeText("0:00");

				// Schedule a progress update while playing
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(progressRunnable, 1000);
			} else {
				setTimeText("0:00");
			}

			// Set button states
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Gets the current playlist mode.
	 *
	 * @return the current playlist mode
	 */
	final PlaylistMode currentPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			// The local starts as null, so this branch always runs. The activity's playlist
			// decides first, then the service, and SEQUENTIAL is used when neither exists.
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}

		return playlistMode;
	}

	/**
	 * Saves the playlist.
	 */
	void savePlaylist() {
		// Save the playlist so we can reopen it faster later.
		final Intent intent = new Intent("com.mivorio.dev133737.app131212.Radio9513.PlaylistManager.action.SAVE", null, this, Radio9513_PlaylistManager.class);
		// Uses the same file name as the load in onCreate. The playlist sent may be null, and the
		// receiver ignores the manager's PLAYLIST_SAVED reply.
		intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", "Radio9513_playlist.json");
		intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Notifies the activity tracker, then handles the back button as usual.
	 */
	@Override
	public void onBackPressed() {
		// The tracker is told before the superclass handles Back, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

}
