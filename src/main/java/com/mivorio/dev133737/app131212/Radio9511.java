/*
 * Shows a radio playlist in a list screen and drives playback through a bound AudioService.
 * onCreate either asks Radio9511_PlaylistManager to load or expand the playlist in the background,
 * with results arriving through a receiver, or builds it directly from resource arrays. onStart
 * binds the service and registers three receivers, and onStop unregisters them and unbinds.
 * Buttons, list clicks and the context menu send action intents to the audio, cache and ringtone
 * services, while the receivers write back into the package-private view and state fields shared
 * with this class. List scroll, track info dialog contents and refresh progress survive recreation
 * through the saved bundle.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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

public class Radio9511 extends SherlockListActivity
	implements View.OnClickListener
{
	// Build-time Flags
	static boolean autoPlayEnabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show the home-as-up
	 * affordance.
	 */
	private static HomeAsUpChecker actionBarConfig = new HomeAsUpChecker();
	
	// Saved Instance State Fields
	private static final String LIST_STATE_SAVE = "listState";
	/**
	 * Keys for the bundle written by onSaveInstanceState and read back in onCreate. Renaming one
	 * loses the value saved under the old key on the next restore.
	 */
	private static final String GETTING_TRACK_INFO_SAVE = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO_SAVE = "ShowingTrackInfo";
	private static final String TRACK_INFO_SCROLL_Y_SAVE = "TrackInfoScrollY";
	private static final String TRACK_INFO_TITLE_SAVE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_SAVE = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_SAVE = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_SAVE = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_SAVE = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESC_SAVE = "TrackInfoDescription";
	private static final String START_PROGRESS_WHEN_ACTION_READY_SAVE = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_SAVE = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_SAVE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_SAVE = "StatusText";

	// Dynamic Fields
	int actionBarStyle = -1;
	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	// Used to show messages to the user without incurring the expense of creating
	// a new Toast instance every time.
	private Toast toast = null;
	/**
	 * Added to list positions to get playlist indices. Nothing in this class assigns it, so
	 * positions and indices are equal.
	 */
	private int listOffset = 0;
	
	Playlist playlist;
	/**
	 * Cleared in onCreate. When true, updateListAdapter plays track 0 once both the playlist and
	 * the service exist, then clears it again.
	 */
	boolean autoPlayPending;
	CacheManager pendingLoader;
	private boolean playlistExpandable;
	/**
	 * Bound only after a connection completes. serviceBinding covers the gap between bindService
	 * and that point, so onStart does not bind twice; onStop clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	AudioService audioService;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	/**
	 * Taken in onSaveInstanceState or onRestoreInstanceState and applied, then cleared, in
	 * onResume.
	 */
	private Parcelable listState = null;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;

	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;
	private ImageButton playButton, pauseButton, stopButton;
	/**
	 * Timer running a SecondVisibilityToggler. The Paused state starts it, and the Preparing,
	 * Playing and Stopped broadcasts stop it.
	 */
	RepeatingTimer loadingIndicator = new RepeatingTimer(new SecondVisibilityToggler(this));
	/**
	 * Posted one second ahead by updatePlaybackUi while the service is playing.
	 */
	Runnable progressUpdater = new SecondProgressUpdater(this);
	private ImageView backgroundImage;
	/**
	 * Last text given to setTrackTitle. It is saved and restored with instance state, and the
	 * receivers compare it with the no-track string.
	 */
	String statusText;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean refreshProgressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	
	// Broadcast Receivers
	private Radio9511$AudioServiceReceiver audioServiceReceiver;
	private Radio9511$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio9511$SetRingtoneReceiver setRingtoneReceiver;
	
	// Optional Behavior Flags
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean blinkVisible = false;
	
	// Background task, cancelled in onStop()
	Radio9511CacheRefreshTask loadTask;
	// Posts track info error messages on the UI thread
	private final Handler uiHandler = new Handler();
	
	// Audio Service Connection (Callbacks)
	private ServiceConnection audioConnection = new SecondPlaybackServiceConnection(this);
	
	// Audio Cache Service Connection (Callbacks)
	ServiceConnection cacheConnection = new SecondCacheServiceConnection(this);

	// Track Info View
	private View trackInfoView;
	/**
	 * Track info shown by dialog 2. onPrepareDialog copies these fields into its views, and they
	 * survive recreation through the bundle.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. showDialog(3) relies on it being set first, and a non-null
	 * value is saved so onCreate knows a fetch was running.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running metadata or remote info fetch; onDestroy cancels it.
	 */
	CancelableTask trackInfoTask;

	/**
	 * Builds a share line from the item's title, album, artist and year. For example, title
	 * "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)". A remote item gets
	 * " " plus its URI appended, an untitled item uses its URI alone, and the result is always
	 * passed through the listening_to format string.
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		String nowPlayingText = "";
		if (audioItem != null)
		{
			String trackTitle = audioItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0)
			{
				// If we have metadata, add album, artist, year info in parenthesis
				nowPlayingText = trackTitle;
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if (haveAlbum || haveArtist || haveYear)
				{
					// The parentheses are added only when at least one of album, artist and year
					// is non-empty, so "()" never appears.
					nowPlayingText += " (";
					
					if (haveAlbum)
					{
						nowPlayingText += album;
						if (haveArtist)
						{
							nowPlayingText += ", " + artist;
						}
						if (haveYear)
						{
							nowPlayingText += ", " + year;
						}
					}
					else
					{
						if (haveArtist)
						{
							nowPlayingText += artist;
							if (haveYear)
							{
								nowPlayingText += ", " + year;
							}
						}
						else if (haveYear)
						{
							nowPlayingText += year;
						}
					}
					
					nowPlayingText += ")";
				}

				// The URI is appended only in the titled branch, because the untitled branch
				// already consists of the URI.
				if (audioItem.isRemote())
				{
					// Append the item's path
					if (nowPlayingText.length() > 0)
					{
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.getUri();
				}
			}
			else
			{
				// There's no metadata, so just use the path
				String filename = audioItem.getUri();
				if (filename != null && filename.length() > 0)
				{
					nowPlayingText = audioItem.getUri();
				}
			}
		}

		// Even a null item or an empty URI still goes through the format string, with an empty
		// argument.
		return getString(R.string.listening_to, nowPlayingText);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The tracker is told before default back handling, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			// Every control reaches the service through an intent carrying the service's own
			// action and class; with no bound service, play, pause and stop do nothing.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Hand the playlist to the service and start playing from
					// the playlist's current position.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(
						audioService.getPlayAction(), null,
						this,
						audioService.getClass());
					// The track index is the playlist's current index, or 0 when there is no
					// playlist.
					playIntent.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 
						3);
					startService(playIntent);
					Analytics.trackEvent("Radio", "Play", "Radio9511");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
	    			Intent pauseIntent = new Intent(
	    				audioService.getPauseAction(), null, 
	        			this,
	        			audioService.getClass());
	    			startService(pauseIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, 
	    				this,
	        			audioService.getClass());
	    			startService(stopIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service plays this playlist, it moves the track itself and broadcasts
				// updates. Returning here keeps the local playlist from moving a second time.
				if (isPlayingThisPlaylist())
				{
					// Tell the service to start the previous track.
		    		Intent prevIntent = new Intent(
		    			audioService.getPreviousAction(), null, 
		        		this,
		        		audioService.getClass());
		    		startService(prevIntent);
		    		return;
				}
				
				if (playlist != null)
				{
					// Update the UI if the service isn't already doing the work itself.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    		if (adapter != null)
		    		{
		    			adapter.notifyDataSetChanged();
		    		}
    			}
    			else
    			{
    				Toast.makeText(this, R.string.error_no_playlist, 
    					Toast.LENGTH_LONG).show();
    			}				
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					// Tell the service to start the next track.
		    		Intent nextIntent = new Intent(
		    			audioService.getNextAction(), null, 
		        		this,
		        		audioService.getClass());
		    		startService(nextIntent);
		    		return;
				}
				
				if (playlist != null)
				{
					// Update the UI if the service isn't already doing the work itself.
					playlist.next(AdvanceMode.MANUAL);
		    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    		if (adapter != null)
		    		{
		    			adapter.notifyDataSetChanged();
		    		}
    			}
    			else
    			{
    				Toast.makeText(this, R.string.error_no_playlist, 
    					Toast.LENGTH_LONG).show();
    			}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// SEQUENTIAL switches to SHUFFLE, and any other mode switches back to SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Taps cycle OFF, then ONE_TRACK, then ALL_TRACKS, then OFF. Without a playlist
				// the cycle starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode)
				{
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
						getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
						getString(R.string.repeating_all_songs));
					break;
				default:
					break;
				}
			}
		}
	}
	
    /** Handles a selection from the track context menu. */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
    	boolean itemHandled = false;
    	
    	// onCreateContextMenu uses the list position as the item id. Id -1 therefore marks an item
    	// that is not tied to a row, and such items go straight to the superclass.
    	int index = menuItem.getItemId();
    	if (index != -1)
    	{
    		// Adjust for any selected offset.
    		index += listOffset;
			int groupId = menuItem.getGroupId();
			// The group id selects the action. onCreateContextMenu adds groups 1 to 4 and 6 only,
			// each when its flag allows, and an unlisted group falls through to the superclass.
			switch (groupId)
			{
			case 1: // Ringtone
				// The flag is checked again, so a disabled feature does nothing even if an item
				// with its group arrives.
				if (ringtoneEnabled)
				{
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case 2: // Notification sound
				if (notificationSoundEnabled)
				{
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // Alarm sound
				if (alarmSoundEnabled)
				{
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}		
				break;

			case 4: // Share
				if (shareEnabled)
				{
					Intent sendIntent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							// Send a message to someone that contains the track
							// and the name of the radio station.
							String textMsg = buildNowPlayingText(audioItem);
							// If there is no text, just place the name of the app.
							if (textMsg.length() == 0)
							{
								textMsg = getString(R.string.listening_to, 
									ActionBarHelper.getTitle(this, actionBarStyle));
							}
	        				// ACTION_SEND with text/plain lets the user pick any app that accepts
	        				// plain text.
	        				sendIntent = new Intent(Intent.ACTION_SEND);
	        				sendIntent.setType("text/plain");
	        				sendIntent.putExtra(Intent.EXTRA_TEXT,  textMsg);
						}
						else
						{
		    				Toast.makeText(this, R.string.error_could_not_get_selected_item, 
		    					Toast.LENGTH_LONG).show();
						}
					}
					else
					{
	    				Toast.makeText(this, R.string.error_no_playlist, 
	    					Toast.LENGTH_LONG).show();
					}

    				if (sendIntent != null)
    				{
    					this.startActivity(sendIntent);
    				}
    			}
				break;
				
			case 6: // Track info
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						audioItem.getSourceType().isLiveStream();
						// Stored before showDialog(3), because preparing dialog 3 reads this field
						// to start the fetch.
						pendingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;

			case 11: // Cache track
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					// Live streams and items that are not cacheable are skipped without a message.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream())
					{
						// First try using the AudioCacheService if it's already loaded
						if (audioCacheService != null)
						{
							// The third argument mirrors the AUTOPLAY extra used on the intent
							// path: true here, false for "cache later".
							audioCacheService.download(audioItem.getUri(), false, 
								true);
						}
						else
						{
							// Start the download using the download intent
							Intent download = new Intent("com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD", null,
								this, AudioCacheService.class);
							// Without a connected cache service, the download goes to the service
							// as an explicit DOWNLOAD intent carrying the URI.
							download.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", 
								audioItem.getUri());
							download.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", true);
							startService(download);
						}
						Analytics.trackEvent("Radio", "Play", "Radio9511");
					}
				}
				break;

			case 12: // Cache track later
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream())
					{
						// First try using the AudioCacheService if it's already loaded
						if (audioCacheService != null)
						{
							audioCacheService.download(audioItem.getUri(), false, 
								false);
							// Breaks out of the switch, so the intent fallback is skipped and the
							// item still counts as handled.
							break;
						}
						// Start the download using the download intent
						Intent download = new Intent("com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD", null,
							this, AudioCacheService.class);
						download.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", 
							audioItem.getUri());
						download.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", false);
						startService(download);
					}
				}
				break;

			case 13: // Stop download
				// Stopping a download needs a connected cache service; there is no intent
				// fallback.
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
				
			case 14: // Play now
				// Play now and play next take the same path through playTrack.
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio9511");
				break;
				
			case 15: // Play next
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio9511");
				break;
				
			case 16: // Pause now
				// Pause acts only when the chosen row is the current track of the playlist the
				// service is playing.
				if (audioService != null && playlist != null && isPlayingThisPlaylist() &&
					playlist.isCurrentIndex(index))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);
	    			Intent pauseIntent = new Intent(
		    			audioService.getPauseAction(), null, 
		        		this,
		        		audioService.getClass());
		    		startService(pauseIntent);
				}
				break;
				
			case 17: // Stop/clear now
				if (audioService != null && playlist != null && isPlayingThisPlaylist() &&
					playlist.isCurrentIndex(index))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);
	    			Intent stopIntent = new Intent(
		    			audioService.getStopAction(), null, 
		        		this,
		        		audioService.getClass());
		    		startService(stopIntent);
				}
				break;

			case 18: // Reset progress
				if (audioService != null && playlist != null)
				{
					// -1 marks that nothing was reset, and then the list is not redrawn.
					int adapterPos = -1;
					// For the track now playing, the service position and the cached progress are
					// both reset. For any other track, only the cached progress is reset, and only
					// with a connected cache service.
					if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						adapterPos = 0;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						adapterPos = 0;
					}
					
					// Update the UI if the service isn't already doing the work itself.
					if (adapterPos != -1)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // Delete download
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteCachedFile(
								audioItem.getUri());
							// Breaks out of the switch, skipping the DELETE intent used when the
							// cache service is not connected.
							break;
						}
						// Call the intent
						Intent delete = new Intent(
							"com.mivorio.dev133737.app131212.AudioCache.action.DELETE", null, this,
							AudioCacheService.class);
						delete.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", 
							audioItem.getUri());
						startService(delete);
					}
				}
				break;

			default:
				// An unknown group returns the superclass result directly instead of marking the
				// item handled.
				return super.onContextItemSelected(menuItem);
			}
			// Reached by every listed case, even when its conditions skipped the action, so those
			// items are reported as consumed.
			itemHandled = true;
    	}
    	else
    	{
    		itemHandled = super.onContextItemSelected(menuItem);
    	}
    	
    	return itemHandled;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID as the inflated id, the inflated controls keep the id from their own
			// layout.
			controlsStub.setInflatedId(View.NO_ID);
			View controls = controlsStub.inflate();
			// If inflation yields nothing, the stub is hidden instead.
			if (controls == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView)controls.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Keep the default text color.
					}
				}
			}
		}
		// Buttons are looked up only when still null. updatePlayPauseButtons uses the same
		// pattern, so either method can run first.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		Analytics.init((Context)this);

		// The navigation index is resolved once per instance, while the field still holds its -1
		// default.
		if (actionBarStyle == -1)
		{
			actionBarStyle = ActionBarHelper.getNavigationIndex(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			boolean useHomeAsUp = actionBarConfig.shouldUseHomeAsUp
				(this, "button_grid");
			ActionBarHelper.configure(actionBar, false, useHomeAsUp);
			ActionBarHelper.setupNavigation(actionBar, actionBarStyle);
		}
		
		ListView listView = getListView();
		// Long presses on rows now reach onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			// Set in code so it can be released in onDestroy().
			BackgroundImageHelper.setImage(backgroundImage, getResources(), R.drawable.radio9511_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7f333333);
		}
		boolean trackInfoPending;
		// Some or all of these may be set from the saved instance state...
		if (savedInstanceState != null)
		{
			// Track Info (Showing Track Data, Getting Track Data)
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_SAVE);
			pendingTrackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_SAVE);
			// True when a fetch was running or the info dialog was showing. It makes the playlist
			// load below pass a maximum age of 0.
			trackInfoPending = pendingTrackInfoItem != null ? true : showingTrackInfo;
	    	trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_SAVE);
	    	trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_SAVE);
	    	trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_SAVE);
	    	trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_SAVE);
	    	trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_SAVE);
	    	trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESC_SAVE);
	    	trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_SAVE, 0);

			// Status Text
			statusText = savedInstanceState.getString(STATUS_TEXT_SAVE);
			if (statusText != null)
			{
				// Restores the title, which also stores it back into statusText.
				setTrackTitle(statusText);
			}

			// Refresh Progress Pending
			refreshProgressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_SAVE);
			
			// Need Refresh Action
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_SAVE);
			
			// Playlist is Expandable
    		playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_SAVE);
		}
		else
		{
			trackInfoPending = false;
		}
		
		autoPlayPending = false;

		// If the manager is already loading, no second request is made; the existing one answers
		// through the playlist receiver.
		if (!Radio9511_PlaylistManager.isLoading(this))
		{
			// Whether the playlist can be expanded is decided from the track type and file
			// resource arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio9511_track_types,
				R.array.Radio9511_track_files);
	    	if (playlistExpandable)
	    	{
	    		needRefreshAction = true;
	    		
	    		// Load the playlist using the background service.  A saved playlist up to
	    		// a day old is accepted unless track info is being shown or restored.
	    		long maxAgeMillis = 0;
	    		if (!showingTrackInfo && !trackInfoPending)
		    	{
		    		maxAgeMillis = 86400000;
		    	}
	    		
	    		// The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED through the
	    		// receiver registered in onStart.
	    		Intent intent = new Intent(
					"com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.action.LOAD", null, this,
					Radio9511_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", 
					"Radio9511_playlist.json");
				intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS", 
					maxAgeMillis);
				startService(intent);
	    	}
	    	else
	    	{
	    		// A playlist that cannot be expanded is built synchronously from the resource
	    		// arrays and shown at once, with no manager and no refresh action.
	    		PlaylistExpander expander = new PlaylistExpander(this);
	    		Playlist expandedPlaylist = expander
	    			.setFolder("Radio9511/radio_playlist_131212_133737_9511")
	    			.setTracks(this, R.array.Radio9511_track_files, 
	    				R.array.Radio9511_track_titles,
	    				R.array.Radio9511_track_descriptions,
	    				R.array.Radio9511_track_types)
    				.setAdvanceMode(AdvanceMode.AUTOMATIC)
    				.setPlaylistMode(getPlaylistMode())
    				.setRepeatMode(RepeatMode.OFF)
    				.setOwnerClass(getClass().getName())
    				.build();
	    		playlist = expandedPlaylist;
	    		updateListAdapter(listView);
		    }
		}
		else
		{
			// After a recreation these flags came from the bundle; only a fresh start computes
			// them here.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio9511_track_types,
					R.array.Radio9511_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio9511_PlaylistManager.isExpanding(this))
			{
				// The spinner appears now if the menu exists, or is remembered as pending until
				// onCreateOptionsMenu runs.
				showRefreshProgress();
			}
		}
		
		// Route the volume keys to the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate();

		AdHelper.setupAds(this);
	}

	/** Builds the context menu for a track in the list. */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
    	ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);

    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	// Adjust for any selected offset.
    	int index = info.position + listOffset;
		// An invalid index adds no items at all.
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null)
			{
				// Change the title to the track's name
				menu.setHeaderTitle(audioItem.getTitle());
				// Items carry the unshifted position as their id, because onContextItemSelected
				// adds listOffset itself.
				menu.add(
					6,
					info.position,
					0, 
					R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled)
			{
				menu.add(
					1,
					info.position,
					0, 
					R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled)
			{
				menu.add(
					2,
					info.position,
					0, 
					R.string.audio_context_menu_notification_sound);					
			}
			if (alarmSoundEnabled)
			{
				menu.add(
					3,
					info.position,
					0, 
					R.string.audio_context_menu_alarm_sound);														
			}
			if (shareEnabled)
			{
				menu.add(
					4,
					info.position,
					0, 
					R.string.audio_context_menu_share);	
			}
		}
    }
    
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Each id is built once. onPrepareDialog then refreshes its contents every time the dialog
		// is shown.
		Dialog dialog = null;
        switch (id) 
        {
	       
        // The track info view is kept in a field so onPrepareDialog can fill it and
        // onSaveInstanceState can read its scroll position.
        case 2:
        {
        	LayoutInflater inflater = LayoutInflater.from(this);
        	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
    		AlertDialog.Builder builder = new AlertDialog.Builder(this)
    			.setTitle(R.string.track_info_dialog_title)
    			.setView(trackInfoView)
    			.setPositiveButton(android.R.string.ok, new Radio9511OkListener(this))
    			.setOnCancelListener(new Radio9511CancelListener(this));
            dialog = builder.create();
        	break;
        }
	
        // Indeterminate progress shown while track info is fetched; preparing this dialog is what
        // starts the fetch.
        case 3:
        {
        	ProgressDialog progress = new ProgressDialog(this);
        	dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(
            	new Radio9511ProgressCancelListener(this));
            break;
        }
        	
        case 0:
        {
			// About
			dialog = AboutDialogs.createAboutDialog(this);
        	break;
        }
        	
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
	}

    /** Builds the options menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		MenuInflater inflater = getSupportMenuInflater();
		int resId = R.menu.radio_list_options_menu;
		inflater.inflate(resId, menu);
		
		// The share intent is built once, when the menu is created, so its text reflects what was
		// playing at that moment.
		if (shareProviderEnabled)
		{
			// Share
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider provider = (ShareActionProvider)
					item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = buildShareIntent();
				provider.setShareIntent(shareIntent);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		
		// The refresh item is kept only when needed, and a spinner requested earlier is shown now
		// that the item exists.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
    	return super.onCreateOptionsMenu(menu);
    }
	
    /** We must perform our cleanup when the activity ends. */
    @Override
    protected void onDestroy()
    {
    	ActivityTracker.onDestroy();

    	super.onDestroy();
    	// Clean everything up!
		// Cancels a running track info fetch and drops the pending item along with the activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	// Adjust for any selected offset.
    	int index = position + listOffset;
    	// Negative indices are not played, but the superclass is still notified.
    	if (index >= 0)
    	{
    		playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio9511");
    	}
		super.onListItemClick(l, v, position, id);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean success = false;
		int resId = item.getItemId();
		if (resId == R.id.stop)
		{
			if (audioService != null)
			{
				Intent stopIntent = new Intent(
					audioService.getStopAction(), 
					null, this,
					audioService.getClass());
				startService(stopIntent);
			}
			success = true;
		}
		else if (resId == R.id.refresh)
		{
			// Save the list position, then expand the playlist in the background.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio9511");
			Analytics.trackEvent("Radio", "Refresh", null);
			success = true;
		}
		else if (resId == R.id.share)
		{
			Intent intent = buildShareIntent();
			startActivity(intent);
			success = true;
		}
		else if (resId == R.id.shuffle_mode_on)
		{
			// success stays false here, so after the mode is set the item is still offered to
			// ActionBarHelper and the superclass.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		}
		else if (resId == R.id.shuffle_mode_off)
		{
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		}
		else if (resId == R.id.repeat_mode_off)
		{
			// Without a playlist, repeat items change nothing and fall through to the helper and
			// the superclass.
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				success = true;
			}
		}
		else if (resId == R.id.repeat_mode_single)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				success = true;
			}
		}
		else if (resId == R.id.repeat_mode_all)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				success = true;
			}
		}
		else if (resId == R.id.goto_current_track)
		{
			// Always answers with the no-current-track message.
			Toast.makeText(this, R.string.no_current_track, 
				Toast.LENGTH_LONG).show();
			success = true;
		}
		if (success)
		{
			return true;
		}
		else
		{
    		if (ActionBarHelper.handleOptionsItem(this, item))
    		{
    			return true;
    		}
			return super.onOptionsItemSelected(item);
		}
	}
	
    @Override
	protected void onPause()
    {
		ActivityTracker.beforePause();
		ActivityTracker.onPause();
		super.onPause();
		// The scroll position is stored on every pause, so updateListAdapter can restore it.
		saveListPosition();
		configChanging = false;
    }
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
        switch(id)
        {        
        case 2:
		{
			// Views are filled only while showingTrackInfo is set; otherwise the dialog keeps
			// whatever it showed before.
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView textView;
					
					textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null)
					{
						// A missing title shows a placeholder, whereas the other fields hide their
						// rows.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							textView.setText(trackInfoTitle);
						}
						else
						{
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					// Each optional field shows its heading, divider and text together, or sets
					// all three to GONE when the value is empty.
					View header = trackInfoView.findViewById(R.id.artist_heading);
					View horiz = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (header != null)
						{
							header.setVisibility(View.VISIBLE);
						}
						if (horiz != null)
						{
							horiz.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (header != null)
						{
							header.setVisibility(View.GONE);
						}
						if (horiz != null)
						{
							horiz.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}					
					}
					
					header = trackInfoView.findViewById(R.id.album_heading);
					horiz = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (header != null)
						{
							header.setVisibility(View.VISIBLE);
						}
						if (horiz != null)
						{
							horiz.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (header != null)
						{
							header.setVisibility(View.GONE);
						}
						if (horiz != null)
						{
							horiz.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}					
					}
					
					header = trackInfoView.findViewById(R.id.year_heading);
					horiz = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (header != null)
						{
							header.setVisibility(View.VISIBLE);
						}
						if (horiz != null)
						{
							horiz.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (header != null)
						{
							header.setVisibility(View.GONE);
						}
						if (horiz != null)
						{
							horiz.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}					
					}
					
					header = trackInfoView.findViewById(R.id.shoutcast_heading);
					horiz = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (header != null)
						{
							header.setVisibility(View.VISIBLE);
						}
						if (horiz != null)
						{
							horiz.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (header != null)
						{
							header.setVisibility(View.GONE);
						}
						if (horiz != null)
						{
							horiz.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}					
					}

					header = trackInfoView.findViewById(R.id.description_heading);
					horiz = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (header != null)
						{
							header.setVisibility(View.VISIBLE);
						}
						if (horiz != null)
						{
							horiz.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							// Post a scroll adjustment for the description.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posted so it runs later on the UI thread, after this method has
								// set the description text.
								scrollView.post(new Radio9511ScrollToEnd(this, scrollView));
							}
						}
					}
					else
					{
						if (header != null)
						{
							header.setVisibility(View.GONE);
						}
						if (horiz != null)
						{
							horiz.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}					
					}
				}
			}
			break;
		}
        	
        case 3:
		{
			// Preparing this dialog starts the fetch. A live stream goes to RemoteInfoTask by URI,
			// an asset is opened from the app assets, and any other item goes to MetadataLoadTask
			// by URI.
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null)
			{
				if (audioItem.getSourceType().isLiveStream())
				{
					pendingTrackInfoItem = audioItem;
					SecondMetadataCallback callback = 
						new SecondMetadataCallback(this, audioItem);
					trackInfoTask = new RemoteInfoTask(callback);
					((RemoteInfoTask)trackInfoTask).execute(
						audioItem.getUri());
				}
				else
				{
					pendingTrackInfoItem = audioItem;
					Radio9511TrackInfoListener callback =
						new Radio9511TrackInfoListener(
							this, audioItem);
					if (audioItem.isAsset())
					{
						trackInfoTask = new MetadataLoadTask(callback);
						try
						{ 
							String fileName = audioItem.getUri();
							String prefix = playlist != null ? playlist.getFolder() : null;
							// The asset path is the playlist folder plus "/" plus the item URI;
							// for example, folder "f" and URI "a.mp3" give "f/a.mp3". A null or
							// empty folder leaves the URI unchanged.
							if (prefix != null && !"".equals(prefix))
							{
								fileName = prefix + "/" + fileName;
							}
							// openFd throws IOException when the asset is missing or stored
							// compressed.
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							((MetadataLoadTask)trackInfoTask).execute(afd);
						}
						catch (IOException exe)
						{
							// Both the task and the pending item are cleared, so a later save does
							// not restart the failed fetch.
							exe.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							// Report the failure on the UI thread.
							if (uiHandler != null)
							{
								uiHandler.post(new Radio9511TrackInfoFallback(this, audioItem));
							}
						}
					}
					else
					{
						trackInfoTask = new MetadataLoadTask(callback);
						((MetadataLoadTask)trackInfoTask).execute(
							audioItem.getUri());
					}
				}
			}
			else
			{
				// Report the missing item on the UI thread.
				if (uiHandler != null)
				{
					// Without a pending item, an error toast is posted and no fetch starts.
					uiHandler.post(new Radio9511UnableTrackInfoToast(this));
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		}
        	
        default:
        	// Id 0, the about dialog, has no case of its own here and is handled in default.
        	if (id == 0)
        	{
        		AboutDialogs.refreshAnalyticsNotice(dialog);
        	}
        	break;
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// The tracker is told of restarts only for expandable playlists.
		if (playlistExpandable)
		{			
			ActivityTracker.onRestart();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume, which applies it to the list.
		listState = savedInstanceState.getParcelable(LIST_STATE_SAVE);
	}

	@Override
    protected void onResume()
	{
		super.onResume();
		
		if (listState != null)
		{
	        // Cleared after use, so later resumes do not jump back to the old position.
	        getListView().onRestoreInstanceState(listState);
	        listState = null;
		}
		
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	    // Also kept in the field, so the same state is available without the bundle.
	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable(LIST_STATE_SAVE, listState);
	    // Saved only while a fetch is pending. onCreate treats its presence as track info in
	    // progress.
	    if (pendingTrackInfoItem != null)
	    {
	    	outState.putParcelable(GETTING_TRACK_INFO_SAVE, 
	    		pendingTrackInfoItem);
	    }
    	outState.putBoolean(SHOWING_TRACK_INFO_SAVE, showingTrackInfo);
    	// The scroll offset is saved only while the dialog shows; otherwise the key is absent and
    	// onCreate reads 0.
    	if (showingTrackInfo && trackInfoView != null)
    	{
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollView != null)
    		{
    			trackInfoScrollY = scrollView.getScrollY();
    			outState.putInt(TRACK_INFO_SCROLL_Y_SAVE, 
    				trackInfoScrollY);
    		}
    	}
    	outState.putString(TRACK_INFO_TITLE_SAVE, trackInfoTitle);
    	outState.putString(TRACK_INFO_ALBUM_SAVE, trackInfoAlbum);
    	outState.putString(TRACK_INFO_ARTIST_SAVE, trackInfoArtist);
    	outState.putString(TRACK_INFO_YEAR_SAVE, trackInfoYear);
    	outState.putString(TRACK_INFO_SHOUTCAST_SAVE, trackInfoShoutcast);
    	outState.putString(TRACK_INFO_DESC_SAVE, trackInfoDescription);
    	outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_SAVE, 
    		refreshProgressPending);
    	outState.putBoolean(NEED_REFRESH_ACTION_SAVE, needRefreshAction);
    	outState.putBoolean(PLAYLIST_IS_EXPANDABLE_SAVE, 
    		playlistExpandable);
    	outState.putString(STATUS_TEXT_SAVE, statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart();
			
        ActionBarHelper.selectNavigationItem(getSupportActionBar(), actionBarStyle);

		playbackMode = PodcastPreferences.getPlayerType(this);

		// The binding flag prevents a second bind while the first connection is still pending.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent bindIntent = new Intent(
				"com.mivorio.dev133737.app131212.audio.action.START", null, this, 
				AudioService.class);
			bindIntent.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 
				3);
			// BIND_AUTO_CREATE creates the service if it is not running. The intent carries the
			// START action and a player type extra.
			bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
		}
		// A null field means not registered. Each receiver is created and registered once per
		// start, and onStop unregisters it and sets the field back to null.
		if (audioServiceReceiver == null)
		{
			// The audio service broadcasts playback state changes.
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev133737.app131212.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio9511$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerAppReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			// The service broadcasts this when a ringtone has been set.
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio9511$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerAppReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			// The playlist manager broadcasts load, save and expand results.
			IntentFilter filter = new IntentFilter("com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio9511$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerAppReceiver(playlistManagerReceiver, filter);
			}
		}
		// Without a bound service that plays this playlist, this returns at once and changes
		// nothing.
		updatePlaybackUi();
		Analytics.trackActivityStart(this, "Radio");
	}

	// Registers a receiver for broadcasts sent by this app's own services.
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API 33, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
		// Older versions use the two-argument form, which has no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			this.registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The playlist is saved unless the manager is already saving.
		if (playlistExpandable && !Radio9511_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}
		
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds when bound or still binding. serviceBinding is cleared along with it, so the next
		// onStart binds again.
		if (serviceBound || serviceBinding)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// setTrackTitle looks the title view up again when it is needed. The seek bar is looked up
		// again only by the Stopped broadcast.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears the pending spinner flag, so it is not restored after the stop.
		hideRefreshProgress();
		
		ActivityTracker.onStop();
		Analytics.trackActivityStop(this);
	}
	
	/**
	 * Selects the track at index and asks the service to play it. Binding also starts if no
	 * connection exists yet, and the UI is refreshed only when the service is already bound.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
		{
			// The current index moves even when no service is bound.
			playlist.setCurrentIndex(index);
		}
		
		// The item is read through the list adapter at the same index; the playlist itself is not
		// consulted.
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(index);
		if (selectedItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent startIntent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
				startIntent.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX", index);
				startService(startIntent);
				// Dropped so the next setTrackTitle looks the view up again.
				trackTitleView = null;
				// Not yet bound: the start intent doubles as the bind intent, and updatePlaybackUi
				// waits for the connection.
				if (!serviceBound)
				{
					serviceBinding = true;
					bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
				}
				else
				{
					updatePlaybackUi();
				}
			}
		}
	}
	
	/**
	 * Sets the time text, looking up the view only while the field is null; without that view the
	 * text is dropped.
	 */
	void setCurrentTime(String currentTime)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(currentTime);
		}
	}
	
	/**
	 * Stores the text in statusText even when the view is absent, so saved state and the receivers
	 * still see it.
	 */
	void setTrackTitle(String trackTitle)
	{
		statusText = trackTitle;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(trackTitle);
		}
	}
	
	final boolean isPlayingThisPlaylist()
	{
		// False when the service is not bound or there is no playlist; otherwise it compares the
		// two playlists with isSameAs.
		return (audioService != null && playlist != null && 
			playlist.isSameAs(audioService.getPlaylist()));
	}

	final void updatePlayPauseButtons(boolean playVisible)
	{
		// Pause shows only when playVisible is set and this playlist is playing; otherwise play
		// shows. For example, true while another playlist plays still shows play and hides pause.
		boolean isValidPlaylist = playVisible && isPlayingThisPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isValidPlaylist)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isValidPlaylist)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Syncs the title, time text and buttons with the service state. The one-second progress post
	 * is scheduled only while playing.
	 */
	final void updatePlaybackUi()
	{
		boolean validPlaylist = isPlayingThisPlaylist();
		// Returns early and leaves every view as it is when the service is not playing this
		// playlist.
		if (audioService == null || !validPlaylist)
		{
			// Leave it as it is.
			return;
		}
		if (audioService.isActive())
		{
			// Set Track Title
			if (trackTitleView == null)
			{
				// The title is set from the service only after the view reference has been
				// cleared, by onStop or playTrack.
				setTrackTitle(audioService.getNowPlayingText());
			}
			
			int position = audioService.getPosition();
			// A position of -1 shows "0:00".
			if (position != -1)
			{
				setCurrentTime(TimeFormatter.format(position));
			}
			else
			{
				setCurrentTime("0:00");
			}
			
        	if (audioService.isPlaying() && 
        		currentTimeView != null)
        	{
		    	// The updater is posted once, one second from now.
		    	currentTimeView.postDelayed(progressUpdater, 1000);
	    	}
		}
		else
		{
			setCurrentTime("0:00");
		}
		// The buttons follow isPlaying even when the service is not active.
		updatePlayPauseButtons(audioService.isPlaying());
	}
	
	/**
	 * Hands the track at the given playlist index to SetRingtoneService as the sound of the given
	 * RingtoneManager type. It first checks mounted external storage, a playlist, a valid index, a
	 * non-live item and, for ringtones, a phone radio. Each failed check shows a toast instead.
	 */
	private void setAsSound(int track, int ringtoneType)
	{
		String dialogText = "";
		// Make sure we have external storage available (SD Card).
		String externalState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalState))
		{
			if (playlist != null)
			{
				AudioItem audioItem = null;
				if (playlist.isValidIndex(track))
				{
					audioItem = playlist.getItem(track);
				}
				if (audioItem != null)
				{
					if (audioItem.getSourceType().isLiveStream())
					{
						dialogText = getString(R.string.unable_to_set_live_stream, 
							getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, dialogText, Toast.LENGTH_LONG).show();
					}
					else
					{
						// allowed turns false only when the device reports no phone radio. Then
						// only TYPE_RINGTONE is refused, so notification and alarm sounds still go
						// through.
						boolean allowed = true;
						TelephonyManager telMgr = 
							(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						if (telMgr != null)
						{
							int phoneType = telMgr.getPhoneType();										
							if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
							{
								allowed = false;
							}
						}
						if (allowed || ringtoneType != RingtoneManager.TYPE_RINGTONE)
						{
							// Explicit service intent carrying the item, the playlist folder and
							// the type. Its success or error broadcast reaches
							// SetRingtoneReceiver.
							Intent setTone = new Intent(this, SetRingtoneService.class);
							setTone.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_ITEM", 
								(Parcelable)audioItem);
							setTone.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_FOLDER", 
								playlist.getFolder());
							setTone.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_TYPE", 
								ringtoneType);
							startService(setTone);
						}
						else
						{
							Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					dialogText = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, dialogText, Toast.LENGTH_LONG).show();					
				}
			}
			else
			{
				dialogText = getString(R.string.error_no_playlist);
				Toast.makeText(this, dialogText, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			dialogText = getString(R.string.unable_to_set_no_external_storage, 
				getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, dialogText, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sets the mode on the local playlist and on the service's playlist, which may be a different
	 * object. The mode is stored under PLAYLIST_MODE in shared preferences, and a toast appears
	 * only for a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String doneMsg)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null)
		{
			Playlist tempPlaylist = audioService.getPlaylist();
			if (tempPlaylist != null)
			{
				tempPlaylist.setPlaylistMode(mode);
			}
		}
		SharedPreferences pref = getSharedPreferences(
			"com.mivorio.dev133737.app131212.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously before returning.
				editor.commit();
			}
		}
		if (doneMsg != null && doneMsg.length() > 0)
		{
			showToast(doneMsg);
		}
	}
	
	/**
	 * Sets the mode on the service and the local playlist and stores its name under REPEAT_MODE.
	 * Menu callers pass null, so they get no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String doneMsg)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		SharedPreferences pref = getSharedPreferences(
			"com.mivorio.dev133737.app131212.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (doneMsg != null && doneMsg.length() > 0)
		{
			showToast(doneMsg);
		}
	}
	
	/**
	 * Reuses one Toast, created on first use, and replaces its text before each show.
	 */
	private void showToast(String toastMsg)
	{
		if (toastMsg != null && toastMsg.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(toastMsg);
				toast.show();
			}
		}
	}
	
	/**
	 * Sends the current playlist to the manager under the same file name that onCreate's load
	 * request and expandPlaylist use.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent(
			"com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.action.SAVE", null, this,
			Radio9511_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", 
			"Radio9511_playlist.json");
		saveIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist);
		startService(saveIntent);
	}
	
	/**
	 * Stores the first visible row and its top offset in pixels, plus the playlist's state and
	 * current index. updateListAdapter restores the row and offset with setSelectionFromTop.
	 */
	private void saveListPosition()
	{
        View v;
        // Save ListView state
		int index = getListView().getFirstVisiblePosition();      

		v = getListView().getChildAt(0);
		// Negative when the first row is partly scrolled off; for example, a row scrolled 20
		// pixels up gives -20. An empty list gives 0.
		int top = (v == null) ? 0 : v.getTop();

		// Get preference editor so we can save the list positions
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Builds a playlist carrying the folder and modes and sends it to the manager with the
	 * resource ids for files, titles, descriptions and types. The expanded result comes back as
	 * PLAYLIST_EXPANDED through the playlist receiver.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent(
			"com.mivorio.dev133737.app131212.Radio9511.PlaylistManager.action.EXPAND", null, this,
			Radio9511_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander.setFolder("Radio9511/radio_playlist_131212_133737_9511")
			.setAdvanceMode(AdvanceMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClass(getClass().getName())
			.build();
		if (playlist != null)
		{
			expandIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", 
				playlist);
			expandIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILES_RES_ID", 
				R.array.Radio9511_track_files);
			expandIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TITLES_RES_ID", 
				R.array.Radio9511_track_titles);
			expandIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
				R.array.Radio9511_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
				R.array.Radio9511_track_types);
			expandIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", 
				"Radio9511_playlist.json");
			expandIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
				true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else
		{
			// When building fails, a message appears and the list keeps the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
				Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Shows the spinner in the refresh item, or marks it pending until the options menu is
	 * created.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else
		{		
			refreshProgressPending = true;
		}
	}
	
	/**
	 * Clears the spinner and the pending flag even if the menu item does not exist.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}
	
	/**
	 * Takes the mode from the local playlist, else from the bound service, else uses SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		if (mode == null)
		{
			// The local playlist wins over the service, even when the service plays a different
			// playlist.
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Builds a plain-text share intent describing what is playing. It falls back to the app title
	 * when no text results.
	 */
	private Intent buildShareIntent()
	{
		String nowPlayingText = "";
		if (audioService != null && audioService.isActive())
		{
			String audioStatus = audioService.getNowPlayingText();
			// The service's text is used unless it is empty or equal to the no-track string.
			if (audioStatus != null && audioStatus.length() > 0 &&
				!audioStatus.equals(getString(R.string.no_track)))
			{
				nowPlayingText = getString(R.string.listening_to, audioStatus);
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null)
			{
				// A remote current item gets its URI appended after a space.
				if (trackItem.isRemote())
				{
					// Append the item's path
					if (nowPlayingText.length() > 0)
					{
						nowPlayingText += " ";
					}
					nowPlayingText += trackItem.getUri();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			// Used only while the service is not active and the playlist has a current index.
			AudioItem currentItem = playlist.getCurrentItem();
			nowPlayingText = buildNowPlayingText(currentItem);
		}
		
		// If nothing is happening yet, just place the name of the app.
		if (nowPlayingText.length() == 0)
		{
			nowPlayingText = getString(R.string.listening_to, 
				ActionBarHelper.getTitle(this, actionBarStyle));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}
		
	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist. It then
	 * restores the scroll position saved by saveListPosition and runs a pending auto-play.
	 */
	void updateListAdapter(ListView listView)
	{		
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(
					this, 
					playlist, 
					R.layout.audio_list_row_radio9511));
			}
			else
			{
				PlaylistAdapter adapter = 
					(PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
        
			// Retrieve list state.
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null)
	        {
		        // Without saved values, the list starts at row 0 with no offset.
		        int index = prefs.getInt("listIndex", 0);
		        int top = prefs.getInt("listTop", 0);
		        getListView().setSelectionFromTop(index, top);
	        }
	        // Auto-play waits until both the playlist and the service exist, so a later call can
	        // still start it.
	        if (autoPlayPending)
	        {
	        	if (playlist != null && audioService != null)
	        	{
		        	playTrack(0);
		        	autoPlayPending = false;
	        	}
	        }
		}
	}

	/**
	 * Maps a RingtoneManager sound type to its display name; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String retString = "";
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			retString = getString(R.string.ringtone);
			break;
		
		case RingtoneManager.TYPE_NOTIFICATION:
			retString = getString(R.string.notification_sound);
			break;
				
		case RingtoneManager.TYPE_ALARM:
			retString = getString(R.string.alarm_sound);
			break;
	
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return retString;
	}

	// Hands a newly loaded playlist to the audio service, keeping the service's
	// current track position when the playlists match.
	static void applyPlaylist(Radio9511 radio, Playlist playlist)
	{
		// Nothing happens without a bound service or a playlist. A service with no playlist simply
		// receives the new one.
		if (radio.audioService != null && playlist != null)
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// Playlist's shared cache is emptied before the comparisons below.
				Playlist.clearCache();
				// isIdenticalTo and isSameAs are two separate checks. A playlist that fails both
				// is not handed to the service at all.
				if (!servicePlaylist.isIdenticalTo(radio.playlist))
				{
					if (!servicePlaylist.isSameAs(playlist))
					{
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if it still points at the service's current
					// item; otherwise the item is searched for in the new playlist.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
						radio.audioService.getCurrentItem()))
					{
						AudioItem currentItem = radio.audioService.getCurrentItem();
						if (currentItem != null)
						{
							// The search tries the item first and then its URI, so a reloaded copy
							// of the same track is still found.
							index = playlist.indexOf(currentItem);
							if (index == -1)
							{
								index = playlist.indexOf(currentItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index that is not valid in the new playlist, such as -1, leaves its
					// current index unchanged.
					if (playlist.isValidIndex(index))
					{
						playlist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state into the playlist before the hand-over.
				playlist.setPlaybackState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refresh();
		}
	}

	// True if the cache service holds a downloaded file for the given path.
	boolean isTrackCached(String path)
	{
		// True only with a connected cache service and a non-empty path, when the file at the path
		// the service maps it to exists.
		return audioCacheService != null && path != null && path.length() > 0 &&
			new File(audioCacheService.getPath(path)).exists();
	}
}
