/*
 * Shows one radio playlist as a list with a control bar and drives playback through the bound
 * AudioService. onCreate asks Radio31953_PlaylistManager to load the saved playlist, with
 * expansion as the fallback, or builds the playlist from resource arrays at once.
 * PlaylistManagerReceiver installs whatever arrives, and refreshListAdapter shows it. Commands go
 * to the service as intents or direct calls, and AudioServiceReceiver feeds state back into the
 * title, time, seek bar and buttons. Activity and service each hold a playlist, and
 * isPlayingPlaylist decides whether controls and broadcasts concern this screen.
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
 * List activity for one radio playlist. It binds to AudioService and registers three broadcast
 * receivers in onStart, and undoes both in onStop. Playback commands go to the service as intents
 * built from its own action strings.
 */
public class Radio31953 extends SherlockListActivity implements View.OnClickListener
{
    static boolean autoPlayEnabled = true;

    /**
     * File name used by the LOAD, SAVE and EXPAND requests to the playlist manager. All three must
     * agree, or a saved playlist is never found again.
     */
    private static final String PLAYLIST_FILENAME = "Radio31953_playlist.json";

    /**
     * Static, so one checker serves every instance; onCreate asks it, with the "button_grid" key,
     * whether the home button acts as up.
     */
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

    /**
     * -1 means no theme has been chosen yet; onCreate replaces it with the default theme before
     * the action bar is set up.
     */
    int actionBarTheme = -1;

    /**
     * Read again from the default preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Toast statusToast = null; // Reuse same toast for displaying transient status when possible

    /**
     * Set to null in onDestroy. Every use in this class checks it for null first, because playback
     * commands have no target without it.
     */
    AudioService audioService;

    /**
     * serviceBinding is set as soon as bindService is called, so onStart does not bind a second
     * time while a connection is still pending. onStop unbinds and clears both flags, also while
     * the connection is still pending.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * When null, download and delete requests go to AudioCacheService as DOWNLOAD or DELETE
     * intents instead of direct calls. Cancelling a download and resetting cache progress have no
     * such fallback and need it bound.
     */
    AudioCacheService audioCacheService;

    /**
     * Inflated in onCreateDialog(2) and kept, so onPrepareDialog can fill its views and
     * onSaveInstanceState can read the dialog's scroll offset.
     */
    private View trackInfoView;
    /**
     * Saved as ShowingTrackInfo. While false, preparing dialog 2 leaves its views as they were,
     * and onCreate sends a load with MAX_AGE_MILLISECS 0 only if this or a pending track was
     * restored.
     */
    boolean showingTrackInfo;
    /**
     * Track whose info dialog is being prepared. It is saved under "GettingTrackInfo" and read
     * back in onCreate, so a rotation does not lose the request.
     */
    AudioItem pendingTrack;

    String statusText; // Backup of title, restored after activity recreation

    /**
     * Shown by dialog 2 and carried across recreation under the matching TrackInfo keys. A null or
     * empty value hides that field's heading, line and text.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Scroll offset of the track info dialog, saved only while that dialog is showing.
     */
    int trackInfoScrollY;

    /**
     * None of these flags is changed after construction. So the context menu offers only track
     * info and share, and groups 1 to 3 in onContextItemSelected pass their checks only if a flag
     * is turned on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item gets a ShareActionProvider with a
     * prepared intent or is removed from the menu.
     */
    private boolean shareProviderEnabled = false;
    boolean blinkVisible = false;

    /**
     * True only on a fresh start, meaning no saved state. refreshListAdapter clears it once it has
     * started track 0, so autoplay happens at most once per instance.
     */
    boolean firstLoad;

    /**
     * Each is null while unregistered. onStart creates and registers the missing ones, and onStop
     * unregisters them and sets them back to null.
     */
    private Radio31953$AudioServiceReceiver audioReceiver;
    private Radio31953$SetRingtoneReceiver ringtoneReceiver;
    private Radio31953$PlaylistManagerReceiver playlistReceiver;

    /**
     * Started by a Paused state broadcast, or after a playlist loads while the service is paused;
     * stopped by the Preparing, Stopped and Playing broadcasts.
     */
    RepeatingTimer positionTicker;
    /**
     * Created with the activity on the thread that builds it, so runnables posted from
     * onPrepareDialog run only after dialog preparation has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Posted on currentTimeView with a 1000 ms delay by updateNowPlaying whenever the service
     * reports playing.
     */
    Runnable progressUpdater;

    /**
     * Null until the manager's broadcast delivers a playlist or onCreate builds one, so nearly
     * every command checks it first and shows error_no_playlist when it is missing.
     */
    Playlist playlist;
    /**
     * Cancelled with cancel(true) and cleared in onStop.
     */
    RadioCacheSyncTask31953 refreshTask;
    /**
     * Result of Playlist.isExpandable on the track type and file arrays. It chooses the manager
     * load path in onCreate, the save in onStop and the tracking call in onRestart, and is saved
     * as PlaylistIsExpandable.
     */
    private boolean playlistExpandable;

    /**
     * Added to every adapter position to form a playlist index: in list clicks, context menu
     * creation and context menu selection.
     */
    private int listOffset;
    /**
     * Filled by onRestoreInstanceState and applied once in onResume, after the list has content to
     * scroll.
     */
    private Parcelable listState;
    /**
     * Set in onRetainNonConfigurationInstance and set back to false in every onPause.
     */
    private boolean retainingInstance;

    /**
     * Saved as NeedRefreshAction; while false, onCreateOptionsMenu removes the refresh item and
     * clears refreshItem.
     */
    private boolean needRefreshAction;
    /**
     * Null before the options menu exists and whenever the refresh item was removed.
     * showRefreshProgress and hideRefreshProgress check it before touching the action view.
     */
    private MenuItem refreshItem;
    /**
     * Remembers that refresh progress was asked for before the options menu existed.
     * onCreateOptionsMenu shows the progress once the refresh item is available.
     */
    private boolean startProgressPending;

    boolean audioServiceActive;

    /**
     * Views found lazily and cached: seekBar again by the Stopped broadcast, currentTimeView by
     * setCurrentTimeText. onStop drops seekBar but keeps currentTimeView.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;

    /**
     * Found in onCreate or later in updatePlayPauseButtons. Taps on the three buttons wired in
     * onCreate arrive in onClick.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private ImageView backgroundImage;

    /**
     * The same connection object is passed to both bindService calls and to the unbindService in
     * onStop, so one unbind releases whichever bind was made.
     */
    private ServiceConnection audioConnection = new RadioPlaybackConnection(
            this);

    ServiceConnection radioConnection = new RadioCacheConnection(
            this);

    CacheManager loadTask;
    /**
     * The running track info loader, set while dialog 3 is prepared. onDestroy cancels it, and
     * cancelInfoTask only forgets it.
     */
    CancelableTask infoTask;

    /**
     * Both helpers keep a reference to this activity, so they are created with it rather than
     * later in onCreate.
     */
    public Radio31953()
    {
        positionTicker = new RepeatingTimer(new RadioBlinkRunnable(
                this));

        progressUpdater = new RadioProgressRunnable(
                this);
    }


    /**
     * Checks run in this order: external storage is mounted, a playlist exists, the index is
     * valid, the item is not a live stream, and a phone is present when the type is a ringtone.
     * Each failure shows a toast. Otherwise the copy is left to SetRingtoneService.
     */
    private void setAsSound(int trackIndex, int ringtoneType)
    {
        String sdState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(sdState))
        {
            AudioItem item;
            if (playlist != null) {

                // An out-of-range index becomes null here, so it ends in the could-not-get-item
                // toast instead of an exception from getItem.
                item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;

                if (item != null) {

                    if (item.getSourceType().isLiveStream()) {
                        // Cannot set live stream as ringtone
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else {

                        // Check for trying to set ringtone with no phone (wifi only device)

                        boolean phoneAvailable = true;
                        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone being present. Only
                        // PHONE_TYPE_NONE marks a wifi-only device.
                        if (telManager != null && telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                            phoneAvailable = false;
                        }

                        // Notification and alarm sounds are still allowed on wifi-only devices;
                        // only the ringtone type is refused.
                        if (!phoneAvailable && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The service receives the item, its asset folder and the sound type.
                            // The outcome is broadcast back as RINGTONE_SET or ERROR.
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_ITEM", item);
                            i.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            i.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(i);
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // The sound type name is looked up for this toast too, so a type other than ringtone,
            // notification or alarm throws here before any toast shows.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the ringtone, notification and alarm types of RingtoneManager. Any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        String name;

        switch (soundType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return name;
    }

    /**
     * The text is kept in statusText even when the view cannot be found, so it can be shown again
     * after the activity is recreated.
     */
    void setTrackTitle(String title)
    {
        statusText = title; // Keep a copy, in case need to refresh after orientation changes etc.

        // The view is looked up lazily and cached. playTrack and onStop drop the cache so the next
        // call finds the current view.
        if (trackTitleView == null)
            trackTitleView = (TextView)this.findViewById(R.id.track_title);

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Asks Radio31953_PlaylistManager to fill an empty playlist from the resource arrays and save
     * it under PLAYLIST_FILENAME. The result arrives as a PLAYLIST_EXPANDED broadcast, which ends
     * the refresh progress.
     */
    final void expandPlaylist()
    {
        // Expand playlist in background service
        Intent i = new Intent("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.action.EXPAND", null, this, Radio31953_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        // The builder carries only the folder, modes and owner; the tracks are added by the
        // manager.
        Playlist emptyPlaylist = expander.setFolder("Radio31953/radio_playlist_131212_133737_31953").setAdvanceMode(
                AdvanceMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(this.getClass().getName())
                .build();
        // If no playlist could be built, no request is sent. The list is redrawn from the current
        // playlist instead.
        if (emptyPlaylist != null) {
            i.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", emptyPlaylist);
            // The four arrays are passed by resource id, and the manager reads the track files,
            // titles, descriptions and types itself. Their entries are parallel by index.
            i.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILES_RES_ID", R.array.Radio31953_track_files);
            i.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio31953_track_titles);
            i.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio31953_track_descriptions);
            i.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio31953_track_types);
            i.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            i.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            // Progress is shown only after a request has actually been sent. If the menu does not
            // exist yet, showRefreshProgress only remembers the request.
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(this.getListView());
        }
    }

    final PlaylistMode getPlaylistMode()
    {
        // mode starts as null, so the fallback chain always runs: the local playlist's mode, then
        // the service's, then SEQUENTIAL. The PLAYLIST_MODE preference written by setPlaybackMode
        // is not read here.
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Stores the first visible row and its pixel offset, so refreshListAdapter can put the list
     * back at the same scroll point. An empty list stores offset 0. Playback state and current
     * index are written only when a playlist exists.
     */
    private void savePlaybackState() {
        // Example: if row 5 is the first visible row and its top edge sits 12 px above the list's
        // top, this saves listIndex 5 and listTop -12. setSelectionFromTop(5, -12) in
        // refreshListAdapter restores exactly that view.
        int index = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // All keys for one call go into a single editor, so they are stored together by the
            // one commit below.
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // The state is stored by enum name and the index as an int; this activity does
                    // not read either key back.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit writes synchronously, so the values are present before a following expand
                // or pause continues.
                editor.commit();
            }
        }
    }

    /**
     * Handles the control bar buttons and the shuffle and repeat indicators. Views with other ids
     * are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                // Play selected item
                if (this.audioService != null) {
                    // The service is given this playlist before the play intent, so TRACK_INDEX
                    // refers to this list. Without a playlist the index sent is 0.
                    audioService.setPlaylist(this.playlist);
                    // refresh follows setPlaylist each time the service gets a playlist from this
                    // activity: here, in playTrack and in applyPlaylistToService.
                    audioService.refresh();
                    Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    i.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE 3 is the same value onStart sends when it binds the service.
                    i.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 3);
                    startService(i);

                    // Logged on every tap while a service is bound, whether or not playback then
                    // starts.
                    Analytics.trackEvent("Radio", "Play", "Radio31953");
                }
            }
            else if (id == R.id.pause) {

                if (audioService != null) {
                    // Unlike previous and next, pause and stop are sent without checking
                    // isPlayingPlaylist, so they reach the service whatever it holds.
                    Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(i);
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                }
            }
            else if (id == R.id.prev) {
                // While the service holds this playlist, the service moves to the previous track.
                // Otherwise only the local selection moves and the rows are redrawn. The next
                // button below follows the same rule.
                if (this.isPlayingPlaylist()) {
                    Intent i = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                }
                else
                {
                    if (playlist != null) {
                        // Without the service on this playlist, only the local current index
                        // moves. A later play tap sends that index as TRACK_INDEX, so playback
                        // starts from the row chosen here.
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    Intent i = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(i);
                }
                else
                {
                    if (playlist != null) {
                        // MANUAL marks a user step, unlike the AUTOMATIC advance mode the playlist
                        // is built with.
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // The current mode comes from getPlaylistMode, so each tap flips between
                // SEQUENTIAL and SHUFFLE and saves the new mode.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaybackMode(PlaylistMode.SHUFFLE,
                            "Shuffle is on.");
                } else {
                    setPlaybackMode(PlaylistMode.SEQUENTIAL,
                            "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {

                // Each tap moves one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With
                // no playlist the mode reads as OFF, so the tap sets ONE_TRACK on the service and
                // in preferences only.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id holds the adapter position given in onCreateContextMenu, and the group id
     * selects the action. An id of -1 falls through to the superclass. Unknown groups return its
     * answer directly.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        int contextIndex = item.getItemId();

        if (contextIndex != -1) {

            // Turns the adapter position into a playlist index, matching onCreateContextMenu,
            // which adds the same offset.
            contextIndex += listOffset;

            switch (item.getGroupId()) {
                case 1: { // Set as ringtone
                    // Each flag is checked again here, as well as when the menu is built, so a
                    // disabled action does nothing even if its group id arrives.
                    if (ringtoneEnabled)
                        this.setAsSound(contextIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                case 2: { // Set as notification sound
                    if (notificationEnabled)
                        this.setAsSound(contextIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
                case 3: { // Set as alarm sound
                    if (alarmEnabled)
                        this.setAsSound(contextIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
                case 4: { // Share

                    // This share text is built from the row that was long-pressed, while the
                    // menu's share action builds it from what is playing.
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(contextIndex);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            // The send intent goes straight to startActivity, without a chooser.
                            startActivity(shareIntent);
                        }
                    }
                }
                break;
                case 6: { // Show track info
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(contextIndex);
                        if (audioItem != null) {
                            audioItem.getSourceType().isLiveStream();
                            // Stored before showDialog because preparing dialog 3 reads
                            // pendingTrack to pick and start the loader. onSaveInstanceState also
                            // keeps it across a rotation.
                            pendingTrack = audioItem;
                            this.showDialog(3);
                        }
                    }
                }
                break;
                case 11: { // Cache and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextIndex);
                        // Only cacheable items that are not live streams are downloaded. Group 11
                        // asks for playback once the download finishes; group 12 only caches.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                            // A bound cache service is called directly. Without one, the same
                            // request goes to AudioCacheService as a DOWNLOAD intent.
                            if (audioCacheService != null) {
                                // The last argument matches the AUTOPLAY extra of the intent path
                                // below: true in this group, false in group 12.
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                // Without a bound cache service, the download goes out as an
                                // intent carrying the item uri and the autoplay choice, so it
                                // still starts.
                                Intent i = new Intent("com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                i.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", true);
                                startService(i);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio31953");
                        }
                    }
                }
                break;
                case 12: { // Cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent i = new Intent("com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                i.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                }
                break;
                case 13: { // Cancel download
                    // Cancelling needs the bound cache service; without it the selection does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(contextIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                }
                break;
                case 14: { // Play
                    // Groups 14 and 15 run the same code: both play the row at once and log the
                    // same event.
                    playTrack(contextIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio31953");
                }
                break;
                case 15: { // Play with auto-cache
                    playTrack(contextIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio31953");
                }
                break;
                case 16: { // Pause

                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the service holds this playlist and the
                        // chosen row is its current track.
                        boolean playingPlaylist = (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(contextIndex));

                        if (playingPlaylist) {
                            // refresh runs before autoplay is turned off, the same order playTrack
                            // uses after setPlaylist.
                            audioService.refresh();
                            // autoStop is cleared before the command is sent to the service.
                            audioService.setAutoPlay(false);
                            Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }

                }
                break;
                case 17: { // Stop

                    if (audioService != null && playlist != null) {
                        boolean playingPlaylist = (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(contextIndex));

                        if (playingPlaylist) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }

                }
                break;
                case 18: { // Stop or Pause

                    if (audioService != null && playlist != null) {

                        boolean playingPlaylist = (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(contextIndex));

                        boolean audioItemChanged = false;

                        if (playingPlaylist) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            // The position is reset only when the chosen row is the current track
                            // of this playlist in the service. Any other row only has its cache
                            // progress cleared.
                            audioService.resetPosition();

                            if (audioCacheService != null) { // Also stop
                                // Resetting the row's cache progress to 0 also stops its download
                                // indicator. The rows are redrawn whenever anything changed.
                                audioCacheService.setProgress(playlist.getItemUri(contextIndex), 0);
                            }

                            audioItemChanged = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(contextIndex), 0);
                            audioItemChanged = true;
                        }

                        if (audioItemChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
                break;
                case 19: { // Delete from cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(contextIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            }
                            else {
                                Intent i = new Intent("com.mivorio.dev133737.app131212.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                i.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", audioItem.getUri());
                                startService(i);
                            }
                        }
                    }
                }
                break;
                default:
                    return super.onContextItemSelected(item);
            }

            // Every recognised group counts as handled, even when a null check stopped it from
            // doing anything.
            result = true;
        }

        if (!result) {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Builds "title (artist, album, year)" from the fields that are present, followed by the uri
     * when the item asks for it. For example, title "Song", artist "A" and year "1999" give "Song
     * (A, 1999)". Without a title only the uri is used, and a null item gives empty text. The
     * result is always wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {

        String nowPlayingText = "";

        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {

                nowPlayingText = title;

                String artist;
                String album;
                String year;

                artist = audioItem.getArtist();
                album = audioItem.getAlbum();
                year = audioItem.getYear();

                boolean haveArtist = false;
                boolean haveAlbum = false;
                boolean haveYear = false;

                if (artist != null && artist.length() > 0)
                    haveArtist = true;
                if (album != null && album.length() > 0)
                    haveAlbum = true;
                if (year != null && year.length() > 0)
                    haveYear = true;

                // The parentheses appear only when at least one of artist, album or year is
                // non-empty, and the parts are joined with ", ".
                if (haveArtist || haveAlbum || haveYear) {

                    nowPlayingText += " (";

                    if (haveArtist) {
                        nowPlayingText += artist;
                        if (haveAlbum)
                            nowPlayingText += ", " + album;
                        if (haveYear)
                            nowPlayingText += ", " + year;
                    } else if (haveAlbum) {
                        nowPlayingText += album;
                        if (haveYear)
                            nowPlayingText += ", " + year;
                    } else if (haveYear) {
                        nowPlayingText += year;
                    }

                    nowPlayingText += ")";
                }

                // Only remote items append their uri, after a single space, for example the text
                // above followed by " " and the item's uri.
                if (audioItem.isRemote()) {
                    if (nowPlayingText.length() > 0)
                        nowPlayingText += " ";
                    nowPlayingText += audioItem.getUri();
                }

            }
            else {
                // No title, so use filename

                String filename = audioItem.getUri();

                // A null or empty uri leaves the text empty before it is wrapped in listening_to.
                if (filename != null && filename.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                }
            }
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * The first call creates the adapter. Later calls only swap its playlist, keeping the same
     * adapter attached to the ListView.
     */
    void refreshListAdapter(ListView lv) {
        if (lv != null) {
            if (this.getListAdapter() == null) { // First time
                // The adapter starts with the playlist as it is at this moment, which may be null,
                // and this activity's row layout. Later calls only swap the playlist.
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio31953);
                this.setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the row and offset written by savePlaybackState. Without saved values the
            // list starts at row 0 with offset 0.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Runs on every refresh, so a newly loaded or expanded playlist opens at the row
                // saved by the last savePlaybackState, not at the top.
                this.getListView().setSelectionFromTop(index, top);
            }


            // Autoplay of track 0 happens once per fresh start. It waits until both the playlist
            // and the service are available, and stays pending until a later call finds them.
            if (firstLoad && playlist != null && audioService != null) { // Start playing now
                // The adapter set just above is already present, so playTrack can read row 0
                // through it.
                playTrack(0);
                firstLoad = false;
            }

        }
    }

    // Playlist playback mode

    private void setPlaybackMode(PlaylistMode mode, String message) {

        // The activity's playlist and the service's playlist are updated separately, since they
        // are separate references.
        if (playlist != null)
            playlist.setPlaylistMode(mode);

        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(mode);

        // Stored under "PLAYLIST_MODE" in the shared "AudioActivity" preferences. A null or empty
        // message, as used by the options menu, shows no toast.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev133737.app131212.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit writes synchronously, storing the enum name, for example "SHUFFLE".
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // Repeat mode

    private void setRepeatMode(RepeatMode mode, String message) {

        // Same pattern as setPlaybackMode: service, local playlist, then "REPEAT_MODE" in the
        // shared preferences.
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev133737.app131212.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // Utility to show a status toast

    private void showToast(String message) {
        // One toast is reused, so repeated taps replace its text instead of queueing several
        // toasts.
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                // Created once with empty text and LENGTH_SHORT. Later calls only change its text
                // and show it again.
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while playing and while the
     * service holds this playlist.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        // Example: true while the service holds another playlist still shows play and hides pause,
        // because both conditions must hold.
        boolean isPlaylistPlaying = isPlaying && this.isPlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton)this.findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaylistPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaylistPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private void playTrack(int trackIndex)
    {
        // Select the track in the playlist before handing it to the service
        AudioItem audioItem;

        if (playlist != null) {
            // The index is set before the service copies the playlist, so the service starts on
            // the chosen track.
            playlist.setCurrentIndex(trackIndex);
        }

        // Reads the item through the list adapter, so refreshListAdapter must have set one before
        // any track is played.
        audioItem = (AudioItem) this.getListAdapter().getItem(trackIndex);
        // Nothing is sent when the service or the adapter item is missing. Then only the
        // playlist's current index has changed, and a later play tap uses it.
        if (audioItem != null && audioService != null) {

            // The service receives this activity's playlist object with the chosen index already
            // set as current.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Autoplay is switched off on every explicit play, as the pause and stop context
            // actions also do.
            audioService.setAutoPlay(false);

            Intent i = new Intent(this.audioService.getPlayAction(), null, this, audioService.getClass());
            // The same intent that starts playback is reused below for bindService.
            i.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX", trackIndex);
            startService(i);

            trackTitleView = null; // Look up the title view again on next update
            // If the service is not yet connected, it is bound with the same intent so status
            // updates reach the activity. Otherwise the now-playing display is refreshed at once.
            if (!serviceBound) {

                serviceBinding = true;
                // serviceBinding is set first, so onStart does not bind again while this
                // connection is still pending.
                Radio31953.this.bindService(i, audioConnection, BIND_AUTO_CREATE); // So we can control and update
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Lazy lookup and caching, as in setTrackTitle.
     */
    void cancelInfoTask() {
        // Only forgets the task reference, so a later onDestroy has no task to cancel.
        infoTask = null;
    }

    void loadScrollPos() {
        // Clears pendingTrack, so a later onSaveInstanceState writes no GettingTrackInfo entry.
        pendingTrack = null;
    }

    void showTrackInfo() {
        // Resets the dialog scroll offset to the top and does nothing else.
        trackInfoScrollY = 0;
    }

    void setCurrentTimeText(String text)
    {
        // Looked up lazily like the title view. onStop does not drop this cache, so the same view
        // stays in use after a restart.
        if (currentTimeView == null)
            currentTimeView = (TextView)this.findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int _position, long id) {

        int position = this.listOffset + _position;

        // A negative index after the offset is added is ignored, but the superclass still sees the
        // click.
        if (position >= 0) {
            playTrack(position);
            Analytics.trackEvent("Radio", "Play", "Radio31953");
        }

        super.onListItemClick(l, v, _position, id);
    }

    /**
     * The share item stays only when the share provider is enabled, and the refresh item only when
     * the playlist can be expanded. A progress request made before the menu existed is applied
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareAp = (ShareActionProvider) shareItem.getActionProvider();
                shareAp.setShareHistoryFileName("share_history.xml");
                // The share intent is built once, when the menu is created, so its text reflects
                // what was playing at that moment.
                shareAp.setShareIntent(buildShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressPending)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The info task is cancelled and pendingTrack dropped, so a late result does not open a dialog
     * for a destroyed activity.
     */
    @Override
    protected void onDestroy() {

        ActivityTracker.onDestroy();
        super.onDestroy();

        AudioService service = this.audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;

        // Cleared after super.onDestroy, so any code here that runs later sees no service.
        this.audioService = null;

        // Releasing both drawables frees the background image memory with the activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    /**
     * Items not marked as handled are passed to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(i);
                }

                result = true;
            }
            break;
            case R.id.refresh: {
                // The scroll position is saved before the playlist is rebuilt, so the refreshed
                // list returns to the same place.
                savePlaybackState();
                expandPlaylist();

                Analytics.trackEvent("Radio", "Refresh", "Radio31953");
                // The refresh is logged twice: once with this activity's label and once with a
                // null label.
                Analytics.trackEvent("Radio", "Refresh", null);

                result = true;
            }
            break;
            case R.id.share: {
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);

                result = true;
            }
            break;
            // The shuffle items leave result false, so after the mode changes the item is still
            // passed to ActionBarHelper and then to the superclass.
            case R.id.shuffle_mode_on:
                setPlaybackMode(PlaylistMode.SHUFFLE,
                        null);
                break;
            case R.id.shuffle_mode_off:
                setPlaybackMode(PlaylistMode.SEQUENTIAL,
                        null);
                break;
            case R.id.repeat_mode_off: {
                // Repeat changes are applied only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
            }
            break;
            case R.id.repeat_mode_single: {
                if (playlist != null) {

                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
            }
            break;
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
            }
            break;
            case R.id.goto_current_track: {

                // This item always answers with the no_current_track toast, whatever is playing.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                result = true;
            }
            break;
        }

        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);

            if (!result)
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * List position and playback state are saved on every pause, and retainingInstance is reset.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.beforePause();
        ActivityTracker.onPause();

        super.onPause();

        savePlaybackState();

        retainingInstance = false;
    }

    /**
     * Dialog 2 fills the track info view from the trackInfo fields. Dialog 3 starts loading that
     * info for pendingTrack. Dialog 0 refreshes the analytics notice each time it opens.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // While showingTrackInfo is false nothing is filled, and the dialog keeps the texts
            // from its last showing.
            if (showingTrackInfo) {

                if (trackInfoView != null) {
                    TextView textView;

                    textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title shows a placeholder instead of a blank line.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            textView.setText(trackInfoTitle);
                        else
                            textView.setText(getString(R.string.track_has_no_title));
                    }

                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    // Each optional field shows its heading, divider line and text together, or
                    // hides all three when the value is null or empty. Album, year, shoutcast and
                    // description follow the same rule.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.VISIBLE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.VISIBLE);
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.GONE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.GONE);
                        if (artistTextView != null)
                            artistTextView.setVisibility(View.GONE);
                    }

                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.VISIBLE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.VISIBLE);
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.GONE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.GONE);
                        if (albumTextView != null)
                            albumTextView.setVisibility(View.GONE);
                    }

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {

                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.VISIBLE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.VISIBLE);
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.GONE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.GONE);
                        if (yearTextView != null)
                            yearTextView.setVisibility(View.GONE);
                    }

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.GONE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.GONE);
                        if (shoutcastTextView != null)
                            shoutcastTextView.setVisibility(View.GONE);
                    }

                    View descHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descTextView = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

                        if (descHeadingView != null)
                            descHeadingView.setVisibility(View.VISIBLE);
                        if (descLineView != null)
                            descLineView.setVisibility(View.VISIBLE);
                        if (descTextView != null) {
                            descTextView.setText(trackInfoDescription);
                            descTextView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                            // Restore scroll position once the view has been laid out
                            if (scrollView != null) {
                                scrollView.post(new RadioScrollRunnable31953(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (descHeadingView != null)
                            descHeadingView.setVisibility(View.GONE);
                        if (descLineView != null)
                            descLineView.setVisibility(View.GONE);
                        if (descTextView != null)
                            descTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // The loader depends on the track: a live stream reads stream info from its uri, a
            // packaged asset reads metadata from an asset descriptor, and any other item reads
            // metadata from its uri. infoTask keeps the running task so onDestroy can cancel it.
            AudioItem audioItem = pendingTrack;
            if (audioItem != null) {

                if (audioItem.getSourceType().isLiveStream()) {

                    // pendingTrack is set to the same item in both branches. Only a failed asset
                    // open clears it.
                    pendingTrack = audioItem;
                    RadioStreamInfoHandler31953 streamHandler = new RadioStreamInfoHandler31953(this, audioItem);
                    RemoteInfoTask streamTask = new RemoteInfoTask(streamHandler);
                    infoTask = streamTask;
                    // A live stream's uri goes to RemoteInfoTask with the stream handler. Other
                    // items use MetadataLoadTask with the metadata handler.
                    streamTask.execute(audioItem.getUri());
                } else {
                    pendingTrack = audioItem;
                    RadioMetadataHandler31953 metadataHandler = new RadioMetadataHandler31953(
                            this, audioItem);
                    if (audioItem.isAsset())
                    {
                        MetadataLoadTask assetTask = new MetadataLoadTask(metadataHandler);
                        infoTask = assetTask;

                        try {

                            String path = audioItem.getUri();

                            String folder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty asset folder is prefixed to the uri: folder "F" and uri
                            // "a.mp3" open "F/a.mp3". The folder comes from the playlist, so none is
                            // prefixed while the playlist is still loading.
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }

                            // openFd throws an IOException when the asset is missing, and also
                            // when it is stored compressed in the package. Both end in the catch
                            // below.
                            AssetFileDescriptor assetDescriptor = getAssets().openFd(path);

                            assetTask.execute(assetDescriptor);
                        }
                        catch (IOException je) {
                            // When the asset cannot be opened, the task and pending track are
                            // cleared. The error is shown through the handler rather than from
                            // inside dialog preparation.
                            je.printStackTrace();
                            infoTask = null;
                            pendingTrack = null;

                            Handler h = handler;
                            if (h != null)
                                h.post(new RadioErrorInfoRunnable31953(this, audioItem));
                        }

                    }
                    else {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(metadataHandler);
                        infoTask = metadataTask;
                        metadataTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // A missing pending track posts a toast and reports the error event instead of
                // loading anything.
                Handler h = handler;
                if (h != null)
                    h.post(new RadioTrackInfoToast31953(this));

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
    protected void onRestart() {

        super.onRestart();

        // ActivityTracker hears about the restart only for an expandable playlist.
        if (playlistExpandable)
            ActivityTracker.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {

        super.onRestoreInstanceState(bundle);

        // Applied later, in onResume, once the list can take the scroll state.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set when a configuration change keeps this instance's data, and reset in the next
        // onPause. The superclass result is returned unchanged.
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys written here must match those read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Also kept in the field, so a resume without recreation applies the same list state again
        // in onResume.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrack != null) {
            // Written only while a load is pending. onCreate then reads a missing key as null, and
            // restores track info only if ShowingTrackInfo is true.
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog scroll offset is saved only while the dialog is showing.
        if (showingTrackInfo) { // Save scroll pos

            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        // Save current info

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Progress and refresh flags are saved so a recreated activity shows the same action bar
        // state.
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Read back in onCreate and passed to setTrackTitle when not null, so the title survives
        // recreation.
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart();

        // Selects the navigation entry held in actionBarTheme, which onCreate has already set.
        ActionBarHelper.selectNavigationItem(getSupportActionBar(), actionBarTheme);

        playerType = PodcastPreferences.getPlayerType(this);
        // Binding with BIND_AUTO_CREATE creates the service if needed. The flags prevent a second
        // bind when the activity restarts before the connection arrives.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent i = new Intent("com.mivorio.dev133737.app131212.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE", 3);
            Radio31953.this.bindService(i, audioConnection, BIND_AUTO_CREATE); // So we can control and update
        }

        // Each receiver is registered only if it is not registered already. onStop unregisters it
        // and sets it to null, so every start registers it once again.
        if (audioReceiver == null) {
            // TRACK_CHANGED is part of the filter, but AudioServiceReceiver takes no action for
            // it.
            IntentFilter filter = new IntentFilter("com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev133737.app131212.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio31953$AudioServiceReceiver(
                    this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio31953$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            // PLAYLIST_SAVED is admitted, but PlaylistManagerReceiver ignores it.
            filter.addAction("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio31953$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }

        // Brings title, time and buttons up to date after the activity returns to the foreground.
        updateNowPlaying();

        Analytics.trackActivityStart(this, "Radio");
    }

    /**
     * Reverses onStart: the saved playlist, the refresh task, the service binding and the
     * receivers are all released here.
     */
    @Override
    protected void onStop() {

        super.onStop();

        // The save is skipped while the manager is already saving or expanding the playlist.
        if (playlistExpandable) { // Save the playlist too
            if (!Radio31953_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (serviceBound || serviceBinding) {
            this.unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioReceiver != null) {
            this.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            this.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            this.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;

        // Also clears startProgressPending, so a menu built later shows no spinner unless onCreate
        // asks again because an expansion is still running.
        hideRefreshProgress();

        ActivityTracker.onStop();
        Analytics.trackActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {

        AudioService service = this.audioService;

    }

    /**
     * Builds the controls, the action bar and the background, restores saved state, then either
     * asks the manager for the playlist or builds it directly from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list layout holds a stub into which the control bar is inflated below.
        setContentView(R.layout.audio_list);

        ViewStub contentStub = (ViewStub)findViewById(R.id.music_controls);
        if (contentStub != null) {

            contentStub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID lets the inflated controls keep their own ids, so findViewById(R.id.play)
            // and the rest still find them.
            contentStub.setInflatedId(-1);
            View inflatedView = contentStub.inflate();

            if (inflatedView == null) {
                // The stub is hidden when inflating gives no view. The control lookups below then
                // come back null, and those buttons get no listener.
                contentStub.setVisibility(View.GONE);
            }
            else {

                TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);

                if (titleView != null) {

                    // An unparseable colour leaves the title with its default colour.
                    try {
                        int textColor = ColorParser.parse("#bebebe");
                        titleView.setTextColor(textColor);
                    }
                    catch (IllegalArgumentException e) {}
                }


            }
        }

        // Taps on play, pause and stop are routed to onClick through these listeners.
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

        // Analytics is set up here, before onStart or any handler logs an event.
        Analytics.init(this);

        if (actionBarTheme == -1)
            actionBarTheme = ActionBarHelper.getNavigationIndex(this);

        // Get the ActionBar here to configure the way it behaves.
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {

            ActionBarHelper.configure(ab, false, homeAsUpChecker.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.setupNavigation(ab, actionBarTheme);
        }

        ListView lv = this.getListView();
        // Long presses on rows then reach onCreateContextMenu with an AdapterContextMenuInfo for
        // the row.
        this.registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BackgroundImageHelper.setImage(backgroundImage, this.getResources(), R.drawable.radio31953_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour with alpha 0x7f (127 of 255), a half-transparent dark layer over the
            // background image.
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo = false;

        // Restores the track info state, status text and refresh flags written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending track or a showing dialog each count as restoring track info, and
            // either one sets the saved playlist's maximum age below to 0.
            restoringTrackInfo = pendingTrack != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            // 0 when no offset was saved, which is whenever the dialog was not showing.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle stores the text again and shows it if the title view already exists.
            if (statusText != null)
                setTrackTitle(statusText);

            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            // If the manager is idle, playlistExpandable is recomputed below; needRefreshAction
            // can then only be set to true there, never back to false.
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start autoplays; a recreated activity does not start playback again.
        firstLoad = savedInstanceState == null;

        // If the manager is already loading or expanding, no second request is sent. Its broadcast
        // will deliver the playlist.
        if (!Radio31953_PlaylistManager.isLoadingOrExpanding(this)) {

            // Load saved playlist, or build it from resources

            playlistExpandable = Playlist.isExpandable(this, R.array.Radio31953_track_types, R.array.Radio31953_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? 24 * 60 * 60 * 1000 : 0; // Saved playlist may be one day old, or any age while restoring track info

                Intent i = new Intent("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.action.LOAD", null, this, Radio31953_PlaylistManager.class);
                i.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
                i.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                // PlaylistManagerReceiver, registered in onStart, receives the outcome: LOADED
                // installs the playlist, and NOT_LOADED starts an expansion.
                startService(i);

                // List will be refreshed when playlist is loaded or expanded
            } else {
                // A playlist that cannot be expanded is built at once from the resource arrays,
                // and the list is filled without waiting for a broadcast.
                PlaylistExpander expander = new PlaylistExpander(this);
                // Built with setTracks, so this playlist already holds its tracks, unlike the
                // empty one that expandPlaylist sends to the manager.
                playlist = expander.setFolder("Radio31953/radio_playlist_131212_133737_31953").setTracks(this, R.array.Radio31953_track_files, R.array.Radio31953_track_titles,
                        R.array.Radio31953_track_descriptions,
                        R.array.Radio31953_track_types).setAdvanceMode(AdvanceMode.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(this.getClass().getName())
                        .build();

                // This call sets the adapter. Autoplay of track 0 happens now only if audioService
                // is already set; otherwise a later refresh does it.
                refreshListAdapter(lv);
            }
        }
        else {
            // After recreation the saved flags are already set, so they are recomputed only on a
            // fresh start.
            if (savedInstanceState == null) {
                boolean haveSelection = Playlist.isExpandable(this, R.array.Radio31953_track_types, R.array.Radio31953_track_files);
                playlistExpandable = haveSelection;
                needRefreshAction = haveSelection;
            }

            // A refresh that was running before recreation keeps its progress indicator, shown
            // once the refresh item exists.
            if (Radio31953_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Make sure volume keys control app audio stream

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate();
        AdHelper.setupAds(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the ListView is registered for context menus, so menuInfo here is always an
        // AdapterContextMenuInfo for a list row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Items are added with the adapter position as their id. onContextItemSelected adds
        // listOffset again, so the offset must not be added twice. An invalid index yields a menu
        // without items.
        int listPosition = info.position + this.listOffset;

        if (playlist != null && playlist.isValidIndex(listPosition)) {
            AudioItem audioItem = playlist.getItem(listPosition);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Item ids carry info.position, not listPosition, and the group ids match the
                // cases in onContextItemSelected: 6 for info, 1 to 3 for sounds, 4 for share.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                // With a null item the header is generic and there is no info item, but the sound
                // and share items may still be added.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    /**
     * Dialog ids: 0 about, 2 track info, 3 track info progress. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        Context context = this;

        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
            {

                // Track info (showing after loading complete)

                LayoutInflater factory = LayoutInflater.from(context);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's child views.
                trackInfoView = factory.inflate(
                        R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(context).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new RadioOkListener31953(this))
                        .setOnCancelListener(new RadioCancelListener31953(this)).create();
            }
            break;
            case 3:
            {

                // Android builds dialog 3 once and calls onPrepareDialog on each showDialog(3), so
                // the loader is started there, not here.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new RadioDownloadCancelListener31953(this));

                dialog = progressDialog;
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Text comes from the service's now-playing text when the service has a track, then from the
     * playlist's current item, and finally from the app title.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";

        // An active service is used even when it plays another playlist, and its current item's
        // uri is appended for remote items.
        if (audioService != null && audioService.isActive()) { // Service active

            String title = audioService.getNowPlayingText();

            // The no_track placeholder is not shared as a title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, title);
            }

            AudioItem audioItem = audioService.getCurrentItem();

            if (audioItem != null && audioItem.isRemote()) {
                if (nowPlayingText.length() > 0)
                    nowPlayingText += " ";
                nowPlayingText += audioItem.getUri();
            }

        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // -1 means the playlist has no current track; then the app title is used below.
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
        return shareIntent;
    }

    /**
     * Without the refresh item, the request is only remembered until onCreateOptionsMenu runs.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            // The progress layout replaces the item's icon until hideRefreshProgress sets the
            // action view back to null.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressPending = false;
        }
        else
            startProgressPending = true;
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        // Cleared even without a menu item, so a menu created later shows no progress.
        startProgressPending = false;
    }

    /**
     * True when the service holds a playlist matching this one, whether or not it is currently
     * playing.
     */
    final boolean isPlayingPlaylist()
    {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * Does nothing unless the service holds this playlist.
     */
    final void updateNowPlaying()
    {
        if (audioService != null && isPlayingPlaylist()) {

            if (audioService.isActive()) {

                // The title is set only when the cached view was dropped. Otherwise broadcasts
                // keep it current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPosition = this.audioService.getPosition();

                // -1 means no position is known, so the time shows "0:00".
                if (seekPosition != -1)
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                else
                    setCurrentTimeText("0:00");
                // While playing, the position updater runs again after one second.
                if (audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000);
                }
            }
            else
            {
                // Update text
                setCurrentTimeText("0:00");
            }

            // The buttons follow isPlaying whether or not the service is active.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saving runs in the playlist manager service; the result is broadcast as PLAYLIST_SAVED or
     * ERROR.
     */
    final void savePlaylist()
    {
        Intent i = new Intent("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.action.SAVE", null, this, Radio31953_PlaylistManager.class);
        i.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The playlist object goes into the intent as it is, including the repeat and playlist
        // modes set on it.
        i.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist);
        startService(i);
    }

    // True when the cache service holds a file for the given uri
    boolean isTrackCached(String uri)
    {
        // False for a null or empty uri, or when no cache service is bound.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
    }

    // Hands a newly loaded playlist to the audio service, keeping the playing track selected
    void applyPlaylistToService(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null) {
            // Read before anything changes, since setPlaylist at the end replaces the service's
            // playlist.
            Playlist servicePlaylist = audioService.getPlaylist();
            // In calls from PlaylistManagerReceiver the playlist field has already been given
            // newPlaylist, so the identity test below compares the service's list with the new
            // one.
            if (servicePlaylist != null) {

                // Called before isIdenticalTo and matches compare playlists.
                Playlist.clearCache();

                // If the service already holds the activity's playlist object, its selection is
                // kept as it is. Otherwise the current track is located in the new playlist.
                if (!servicePlaylist.isIdenticalTo((Object) playlist)) {
                    // A service playing a different playlist is left untouched.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        // Returning here skips setPlaylist and refresh, so the service keeps its
                        // own playlist, index and state.
                        return;
                    }

                    int newPosition = servicePlaylist.getCurrentIndex();

                    // The service's index is trusted only if it still points at the track being
                    // played. If not, the track is searched in the new playlist, first as an item
                    // and then by uri.
                    if (newPosition == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(newPosition), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            newPosition = newPlaylist.indexOf(currentItem);
                            if (newPosition == -1) {
                                newPosition = newPlaylist.indexOf(currentItem.getUri());
                            }
                        }
                        else {
                            newPosition = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new playlist's selection
                    // unchanged.
                    if (newPlaylist.isValidIndex(newPosition))
                        newPlaylist.setCurrentIndex(newPosition);
                }

                // The playback state is copied so the new list shows the service's actual state.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // Also reached when the service held no playlist. Then the new one is handed over with
            // no index matching and no state copied.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
}
