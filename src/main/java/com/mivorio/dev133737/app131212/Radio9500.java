/*
 * Runs the radio screen: a track list with play, pause, stop, previous and next controls, shuffle
 * and repeat modes, sharing, sound setting, downloads and a track info dialog. onCreate either
 * asks the playlist manager service to load or expand the saved playlist, or builds it from
 * resource arrays. onStart binds the audio service and registers three receivers that push
 * playback state and loaded lists into this activity's package-visible fields, and onStop undoes
 * both. Playback commands go to the service as started intents, list position and modes are kept
 * in preferences, and view lookups are lazy because onStop clears cached views.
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

public class Radio9500 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * Keys in the activity's private preferences that savePlaybackState writes along with the list
     * position.
     */
    private static final String PLAYER_STATE = "playerState";

    private static final String CURRENT_TRACK = "currentTrack";

    /**
     * Keys for the first visible row and its pixel offset from the top, written by
     * savePlaybackState and read by updateList.
     */
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";

    /**
     * Name of the shared preferences file that holds PLAYLIST_MODE and REPEAT_MODE. It is separate
     * from the getPreferences file that holds the list position.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev133737.app131212.AudioActivity";
    static boolean autoPlayEnabled = true;

    /**
     * Dialog ids passed to showDialog. Preparing DIALOG_GETTING_TRACK_INFO in onPrepareDialog is
     * what starts a track info load.
     */
    private static final int DIALOG_ABOUT_ID = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Navigation style index, -1 until onCreate reads it from ActionBarHelper. It is also used for
     * selecting the navigation item and as the title for fallback share texts.
     */
    int actionBarStyle = -1;

    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

    Playlist playlist;
    private PlayerType playbackType = PlayerType.STREAM;

    /**
     * Shared by the bind calls in onStart and playTrack and by unbindService in onStop, so all
     * three refer to the same binding.
     */
    private ServiceConnection audioConnection = new Radio9500PlaybackServiceConnection(this);
    /**
     * Bound audio service, set outside this class and nulled in onDestroy. Playback paths check it
     * for null before sending commands.
     */
    AudioService audioService;
    private Toast statusToast = null;
    /**
     * serviceBound and bindRequested together keep onStart from binding again while a bind is
     * pending or active; onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    ServiceConnection cacheConnection = new Radio9500CacheServiceConnection(this);
    AudioCacheService audioCacheService;

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Started while the service is paused and stopped for the other handled states;
     * positionUpdater is posted one second ahead by updatePlaybackUi while playing.
     */
    RepeatingTimer positionTicker = new RepeatingTimer(new Radio9500BlinkTask(this));
    Runnable positionUpdater = new Radio9500ProgressUpdateTask(this);

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;

    /**
     * True only on a fresh start, with no saved state. updateList then plays track 0 once both a
     * playlist and a service exist, and clears the flag.
     */
    boolean autoPlayPending;
    boolean blinkVisible = false;
    // Offset of the first list row within the playlist.
    private int listOffset;

    /**
     * Refresh item of the options menu, null while the menu has not been built or has no refresh
     * item. progressPending remembers a spinner requested before it existed.
     */
    private MenuItem refreshItem;
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. It is set from playlistExpandable in
     * onCreate and survives recreation through the saved state.
     */
    private boolean refreshNeeded;
    /**
     * Whether the track resource arrays describe a playlist that the manager service must expand.
     * It is checked again on stop and restart.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfiguration;
    boolean playerReady;
    /** Used to save and restore the scroll position of the list */
    private Parcelable listState;
    private ImageView backgroundImage;

    private Radio9500$AudioServiceReceiver audioServiceReceiver;
    private Radio9500$SetRingtoneReceiver setRingtoneReceiver;
    private Radio9500$PlaylistManagerReceiver playlistReceiver;

    /**
     * Task cancelled and dropped in onStop.
     */
    Radio9500CacheUpdateTask exportTask;
    /**
     * Used to post track info callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Last text given to setTrackTitle. The receivers compare it with the no-track string, and it
     * is saved and restored across recreation.
     */
    String statusText;

    /**
     * Item whose info is being fetched. It is set before DIALOG_GETTING_TRACK_INFO is shown and
     * saved across recreation so that the fetch can be prepared again.
     */
    AudioItem pendingTrackItem;

    // These fields hold the track info shown in the track info dialog.
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;

    /**
     * Scroll offset of the info dialog. It is saved only while the dialog is showing and read back
     * in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Running info load, cancelled in onDestroy. The IOException path in onPrepareDialog also
     * clears it.
     */
    CancelableTask trackInfoLoadTask;
    RemoteInfoTask trackInfoLoader;

    /**
     * View inflated for DIALOG_TRACK_INFO, filled in onPrepareDialog and read for its scroll
     * position in onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Builds the share text for an item: the title, then artist, album and year in parentheses,
     * separated by commas with empty parts skipped, then the URI for remote items. Without a
     * title, only the URI is used. Example: title Song, artist A, empty album, year 1999 and a
     * remote URI u give Song (A, 1999) u, which is then wrapped by the listening_to string.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying;
        if (item != null) {
            nowPlaying = item.getTitle();

            if (nowPlaying != null && nowPlaying.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Parentheses are added only when at least one of the three parts is non-empty, so
                // a bare title never ends in an empty pair.
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;

                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }

                    nowPlaying += ")";
                }

                // Remote items get their URI after a space. nowPlaying already holds a non-empty
                // title here, so the space is always added.
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                // An untitled item falls back to its URI, or to an empty string when the URI is
                // null or empty, so the format argument is never null.
                nowPlaying = item.getUri();
                if (nowPlaying == null || nowPlaying.length() <= 0) {
                    nowPlaying = "";
                } else {
                    nowPlaying = item.getUri();
                }
            }
        } else {
            nowPlaying = "";
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Asks SetRingtoneService to install a playlist item as the ringtone, notification or alarm
     * sound. It first checks storage, the index, that the item is not a live stream, and that a
     * ringtone is only set on a phone. Each refusal shows a long toast instead.
     */
    private void setAsSound(int indexInPlaylist, int soundType) {

        // Make sure SD card or other external storage is accessible.
        String state = Environment.getExternalStorageState();

        // Mounted external storage is required. A missing or read-only card lands in the final
        // else branch, whose message names the sound type.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                // An invalid index leaves item null, and the could-not-get-item toast follows.
                if (playlist.isValidIndex(indexInPlaylist)) {
                    item = playlist.getItem(indexInPlaylist);
                }

                if (item == null) {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Live streams have no file to install, so they are refused with a message
                    // that names the sound type.
                    if (item.getSourceType().isLiveStream()) {
                        // It is a live stream track...
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getSoundTypeLabel(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing telephony service counts as a phone. Only a device reporting
                        // PHONE_TYPE_NONE is treated as a non-phone, which blocks ringtones but
                        // still allows notification and alarm sounds.
                        boolean isPhoneDevice = phone == null
                                || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

                        // Cannot use phone ringer on non-phone device
                        if (isPhoneDevice
                                || soundType != RingtoneManager.TYPE_RINGTONE) {
                            // The item, the playlist folder and the RingtoneManager type go to the
                            // service; SetRingtoneReceiver hears its result.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);

                            intent.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_ITEM",
                                            item);

                            intent.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_FOLDER",
                                            playlist.getFolder());

                            intent.putExtra("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_TYPE",
                                            soundType);
                            startService(intent);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }

            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();

            }
        } else {
            // Alert user if there is no SD card mounted, or the card is
            // read-only.
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeLabel(soundType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException,
     * so setAsSound must only be given one of the three types.
     */
    private String getSoundTypeLabel(int soundType) {
        String label;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE :
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION :
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM :
                label = getString(R.string.alarm_sound);
                break;
            default :
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return label;
    }

    /**
     * Updates this activity with the specified list.
     * 
     * @param listView
     *            ListView.
     */

    void updateList(ListView listView) {

        // A null list view skips everything, including the auto-play check.
        if (listView != null) {
            // The adapter is created once and later only handed the new list, so reloads and
            // expansions keep the same adapter object.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                                                  R.layout.audio_list_row_radio9500));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the last selection
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            // Restores the row and offset stored by savePlaybackState. With nothing stored, both
            // default to 0, the top of the list.
            if (preferences != null) {
                int index = preferences.getInt(LIST_INDEX, 0);
                int top = preferences.getInt(LIST_TOP, 0);

                getListView().setSelectionFromTop(index, top);
            }

            // Auto-play fires at most once. Track 0 plays when both a playlist and a service
            // exist, and clearing the flag keeps later reloads from starting it again; while
            // either is missing, the flag stays set for a later call.
            if (autoPlayPending) {
                if (playlist != null && audioService != null) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
        }
    }

    /**
     * Sets the playlist mode of the current playlists and stores the changed
     * mode in the preferences.
     * 
     * @param mode
     *            New playlist mode.
     * @param message
     *            Optional message to display to the user (as a Toast). If null
     *            or zero length, then no message is displayed.
     */

    private void applyShuffleMode(PlaylistMode mode, String message) {
        // The mode is set on both the activity's list and the service's list, since they can be
        // different objects, and then stored under PLAYLIST_MODE as the enum name.
        Playlist p;

        p = playlist;

        if (p != null) {
            p.setPlaylistMode(mode);
        }

        // Cleared so that without a service the second update is skipped instead of repeating the
        // first one on the activity's list.
        p = null;

        if (audioService != null) {
            p = audioService.getPlaylist();
        }

        if (p != null) {
            p.setPlaylistMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME,
                                                             MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the mode is stored before the toast appears.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets repeat on the service and on the activity's list, then stores the enum name under
     * REPEAT_MODE. A null or empty message shows no toast.
     */
    private void applyRepeatMode(RepeatMode mode, String message) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME,
                                                             MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Displays a brief message to the user.
     * 
     * @param message
     *            Message to display. If null or empty, nothing happens.
     */
    private void showToast(String message) {
        // One toast object is created lazily and reused, with its text replaced each time, so
        // quick successive messages replace each other on screen.
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {

                statusToast.setText(message);

                statusToast.show();
            }
        }
    }

    /**
     * Callers pass true while playing or preparing, and updatePlaybackUi passes isPlaying. Pause
     * is shown and play hidden only when that is true and this activity's list is the service's;
     * otherwise play is shown.
     */
    void updatePlayButtons(boolean paused) {
        boolean buttonsPaused = paused && isCurrentPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (buttonsPaused) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }

        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (buttonsPaused) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns whether the track with the given location has a cached file.
     */
    boolean isTrackCached(String uri) {
        // True only with a bound cache service and a non-empty URI whose cache path exists as a
        // file. A null or empty URI returns false without asking the service.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Causes the specified track to play through the audio service, binding
     * to the service if it is not bound yet.
     * 
     * @param index
     *            Index of track to play.
     */

    private void playTrack(int index) {
        // The index is set before anything else, so the list points at the chosen track even when
        // no service is bound and nothing plays.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item comes from the adapter, so the adapter must exist and index must be one of its
        // positions.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null) {
            if (audioService != null) {
                // The service gets this list and is refreshed before the play intent, so
                // TRACK_INDEX refers to this list.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());

                intent.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX", index);
                startService(intent);

                // Clearing the cached view makes updatePlaybackUi treat the title as unset and
                // take it from the service again.
                trackTitleView = null;

                // When not yet bound, the same play intent is used to bind, and the connection's
                // callbacks take over from there. Otherwise the controls are refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Looks the time view up lazily, because onCreate never caches it and other code reads
     * currentTimeView directly.
     */
    void setCurrentTime(String title) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(title);
        }
    }

    void setTrackTitle(String title) {
        // statusText is updated even when no title view exists, so the value saved in
        // onSaveInstanceState and compared by the receivers stays current.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }

    }

    /**
     * Initiates the expansion of the current playlist, executing in a
     * background thread.
     */

    final void expandPlaylist() {

        // Sends EXPAND to the playlist manager with a template list and the resource ids for
        // files, titles, descriptions and types. The result comes back to the playlist receiver as
        // PLAYLIST_EXPANDED or ERROR.
        Intent intent = new Intent(
                "com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.action.EXPAND", null,
                this, Radio9500_PlaylistManager.class);

        // Unlike the list built in onCreate, no tracks are set on this template; the manager is
        // given the resource ids instead.
        Playlist playlist = new PlaylistExpander(this)
                .setFolder("Radio9500/radio_playlist_131212_133737_9500")
                .setAdvanceMode(AdvanceMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();

        if (playlist != null) {
            intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra(
                            "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Radio9500_track_files);
            intent.putExtra(
                            "com.mivorio.dev133737.app131212.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio9500_track_titles);
            intent.putExtra(
                            "com.mivorio.dev133737.app131212.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio9500_track_descriptions);
            intent.putExtra(
                            "com.mivorio.dev133737.app131212.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio9500_track_types);
            intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
                            "Radio9500_playlist.json");
            // Asks the manager to save the expanded list under the same file name that LOAD and
            // SAVE use.
            intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);

            startService(intent);

            // Shows the spinner on the refresh item, or defers it until onCreateOptionsMenu when
            // the menu is not built yet.
            showRefreshProgress();
        } else {
            // When no template can be built, the current list is shown again and no spinner
            // appears.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Gets the playlist mode to use. The playlist's mode, else the service's, else sequential.
     * 
     * @return Playlist mode.
     */

    final PlaylistMode getShuffleMode() {
        PlaylistMode mode = null;

        if (mode == null) {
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
     * Saves the position of the selected list item so the same item can be
     * restored when the activity returns.
     */

    private void savePlaybackState() {
        // Stores the first visible row and the top of its view, or 0 when the list has no
        // children, so updateList can restore the exact scroll. Example: row 5 scrolled up by 12
        // pixels is stored as index 5 and top -12.
        int i = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, i);
                editor.putInt(LIST_TOP, top);

                // The playback state name and current index are stored only when a playlist
                // exists.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlaybackState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Determines if the current playlist is the one the audio service is
     * using.
     * 
     * @return True if the current playlist matches the service's playlist,
     *         otherwise false.
     */

    final boolean isCurrentPlaylistPlaying() {
        boolean playing = false;
        if (audioService != null && playlist != null) {

            Playlist playerList = audioService.getPlaylist();

            // Uses isSameAs, so a different Playlist object can still count as the service's list.
            // False whenever the service or the activity's list is null.
            boolean equals = playlist.isSameAs(playerList);
            playing = equals;
        }
        return playing;
    }

    /**
     * Asks the playlist manager service to save the current playlist.
     */

    final void savePlaylist() {

        Intent intent = new Intent(
                "com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.action.SAVE", null, this,
                Radio9500_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
                        "Radio9500_playlist.json");

        // Sends the activity's current list with the same file name used by LOAD and EXPAND.
        intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist);

        startService(intent);
    }

    /**
     * Create the intent used to share what is currently playing.
     * 
     * @return Intent.
     */

    private Intent createShareIntent() {
        String nowPlaying = "";

        // While the service is active, the text comes from the service's title, unless that is the
        // no-track string, plus the URI of a remote current item. Otherwise it comes from the
        // activity's current item through getNowPlayingText.
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.isRemote()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {

            nowPlaying = getNowPlayingText(playlist.getCurrentItem());
        }

        // When nothing produced text, it falls back to listening to the action bar title.
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this,
                            actionBarStyle));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    private void showRefreshProgress() {
        // Without a refresh item, the request is kept in progressPending and shown by
        // onCreateOptionsMenu once the item exists.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // The pending flag is cleared as well, so a later menu build does not show a spinner for
        // work that has finished.
        progressPending = false;
    }

    final void updatePlaybackUi() {
        if (audioService != null) {
            // Nothing changes unless the service is bound and using this activity's list.
            if (isCurrentPlaylistPlaying()) {
                if (audioService.isActive()) {
                    if (trackTitleView == null) {
                        // If view already set, it is already correct
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int timeNow = audioService.getPosition();
                    // A position of -1 is shown as 0:00.
                    if (timeNow != -1) {
                        setCurrentTime(TimeFormatter.format(timeNow));
                    } else {
                        setCurrentTime("0:00");
                    }

                    // Posts positionUpdater to run one second later, only while playing and once a
                    // time view exists.
                    if (audioService.isPlaying() && currentTimeView != null) {
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    setCurrentTime("0:00");
                }

                // The buttons follow isPlaying even when the service is not active, which shows
                // play in that case.
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /* Methods called by the activity framework override Android methods */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // The tracker is told before super, which finishes the activity by default.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /*
     * Android overrides
     */

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                // Play hands this list to the service and starts at the list's current index, or 0
                // without a list, with player type extra 3 as in onStart. Nothing happens without
                // a service.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());

                    intent.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.mivorio.dev133737.app131212.extra.PLAYER_TYPE",
                            3);

                    startService(intent);

                    Analytics.trackEvent("Radio", "Play", "Radio9500");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When this list is the service's, prev and next are sent to the service.
                // Otherwise they only move the list's current index and redraw the rows, without
                // starting playback.
                if (isCurrentPlaylistPlaying()) {
                    // The prev button is being tapped
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    // The next button is being tapped
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL, with a toast either way.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    applyShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");

                } else {
                    applyShuffleMode(PlaylistMode.SEQUENTIAL,
                            "Shuffle is off.");
                }

            } else if (id == R.id.indicator_repeat_box) {

                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. Without a
                // playlist it reads as OFF and moves to ONE_TRACK, which applyRepeatMode sets only
                // on the service and in preferences.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case ALL_TRACKS :
                        applyRepeatMode(RepeatMode.OFF,
                                        getString(R.string.repeat_is_off));
                        break;
                    case OFF :
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                                        getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK :
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                                        getString(R.string.repeating_all_songs));
                        break;
                    default :
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The group id picks the action and the item id carries the row's list position, as
        // onCreateContextMenu sets them.
        boolean done = true;
        int index = item.getItemId();

        if (index == -1) {
            // Not from adapter
            done = super.onContextItemSelected(item);
        } else {
            // Turns the list position into a playlist index the same way onCreateContextMenu and
            // onListItemClick do.
            index += listOffset;

            Intent intent;

            int groupId = item.getGroupId();
            switch (groupId) {
                case 1 :
                    // The ringtone, notification and alarm actions run only while their allowed
                    // flag is set, matching the flags that decide whether onCreateContextMenu
                    // offers them.
                    if (ringtoneAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2 :
                    if (notificationAllowed) {
                        setAsSound(index,
                                            RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3 :
                    if (alarmAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4 : // Share selected song
                    intent = null;

                    if (shareAllowed) {

                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);

                            if (selectedItem != null) {
                                String nowPlaying = getNowPlayingText(selectedItem);

                                // This fallback matches createShareIntent; the share chooser
                                // starts only when an intent was built.
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getTitle(this,
                                                                    actionBarStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");

                                intent.putExtra(Intent.EXTRA_TEXT,
                                        nowPlaying);

                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Only stores the item and shows the progress dialog; onPrepareDialog starts the
                // actual load for pendingTrackItem.
                case 6 : // Show track info for the selected song
                    if (playlist != null) {
                        AudioItem infoItem = playlist.getItem(index);

                        if (infoItem != null) {
                            infoItem.getSourceType().isLiveStream();
                            pendingTrackItem = infoItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11 : // Download selected song
                    AudioItem download;

                    if (playlist != null) {
                        download = playlist.getItem(index);

                        if (download != null) {
                            // Only cacheable items that are not live streams are downloaded. With
                            // a bound cache service the call is direct; otherwise a DOWNLOAD
                            // intent with AUTOPLAY true goes to the cache service.
                            if (download.isCacheable()
                                    && !download.getSourceType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                                                              download.getUri(),
                                                                              false, true);
                                } else {
                                    Intent downloadIntent = new Intent(
                                            "com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD",
                                            null, this,
                                            AudioCacheService.class);

                                    downloadIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI",
                                                            download.getUri());

                                    downloadIntent.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY",
                                                            true);

                                    startService(downloadIntent);
                                }
                                Analytics.trackEvent("Radio", "Play",
                                                        "Radio9500");
                            }
                        }
                    }
                    break;
                case 12 : // Download selected song without playing it
                    AudioItem pending;

                    if (playlist != null) {
                        pending = playlist.getItem(index);

                        if (pending != null) {
                            // Same as the download above, but with AUTOPLAY false and without the
                            // analytics event.
                            if (pending.isCacheable()
                                    && !pending.getSourceType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(
                                                                              pending.getUri(),
                                                                              false, false);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD",
                                            null, this,
                                            AudioCacheService.class);

                                    cacheIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI",
                                                         pending.getUri());

                                    cacheIntent.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY",
                                                         false);

                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;

                case 13 : // Cancel selected download
                    AudioItem cancel;

                    // Cancelling needs a bound cache service; without one, nothing happens.
                    if (playlist != null
                            && audioCacheService != null) {
                        cancel = playlist.getItem(index);
                        if (cancel != null) {
                            audioCacheService.cancelDownload(cancel
                                                                        .getUri());
                        }
                    }
                    break;
                case 14 : // Play selected song
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio9500");
                    break;
                case 15 : // Play selected song
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio9500");
                    break;
                case 16 : // Pause selected song
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when this list is the service's and the chosen
                        // row is its current track. The service is refreshed and auto-play is
                        // turned off first.
                        boolean ok = isCurrentPlaylistPlaying()
                                && playlist.isCurrentIndex(index);
                        if (ok) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());

                            startService(intent);
                        }
                    }
                    break;
                case 17 : // Stop selected song
                    if (audioService != null && playlist != null) {
                        boolean ok = isCurrentPlaylistPlaying()
                                && playlist.isCurrentIndex(index);
                        if (ok) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            intent = new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18 : // Reset selected track
                    if (audioService != null && playlist != null) {
                        boolean updateList = false;
                        boolean ok = isCurrentPlaylistPlaying()
                                && playlist.isCurrentIndex(index);

                        // Resetting the playing track also rewinds the service and zeroes its
                        // cache progress. For any other track only the cache progress is zeroed.
                        // Rows are redrawn whenever either happened, which requires a cache
                        // service for tracks that are not playing.
                        if (ok) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                                                                 playlist.getItemUri(index),
                                                                                 0);
                            }
                            updateList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                                                             playlist.getItemUri(index),
                                                                             0);
                            updateList = true;
                        }

                        if (updateList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19 : // Delete selected downloaded track
                    AudioItem delete;

                    if (playlist != null) {
                        delete = playlist.getItem(index);
                        if (delete != null) {
                            // Deletes the cached file directly, or through a DELETE intent when
                            // the cache service is not bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(delete.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.mivorio.dev133737.app131212.AudioCache.action.DELETE",
                                        null, this, AudioCacheService.class);

                                deleteIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI",
                                                      delete.getUri());

                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default :
                    done = super.onContextItemSelected(item);
            }
        }
        return done;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The control bar is inflated into the stub. NO_ID keeps the id from the inflated layout's
        // root instead of replacing it, and a failed inflate hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        View view;
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(ViewStub.NO_ID);

            view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) view.findViewById(R.id.track_title);

                if (title != null) {
                    try {

                        // A parse failure leaves the title at its layout color.
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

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

        Analytics.init(this);

        // Read only once, so a value already set is kept.
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getNavigationIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false,
                    homeAsUpChecker.shouldUseHomeAsUp(this,
                            "button_grid"));

            ActionBarHelper.setupNavigation(actionBar, actionBarStyle);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BackgroundImageHelper.setImage(backgroundImage,
                                             getResources(),
                                             R.drawable.radio9500_background_image);
        }

        view = findViewById(R.id.background_frosting);
        if (view != null) {
            // Colour 0x7f333333 is dark grey with alpha 0x7f, about half opaque, laid over the
            // background image.
            view.setBackgroundColor(0x7f333333);
        }

        boolean preserveMetadata = false;

        // Restores the track info fields, status text and menu flags saved by onSaveInstanceState.
        // preserveMetadata is true when an info load or the info dialog was in progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");

            preserveMetadata = pendingTrackItem != null || showingTrackInfo;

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

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Auto-play is armed only on a fresh start, never after recreation.
        autoPlayPending = savedInstanceState == null;

        // When the manager is not already loading or expanding this list, an expandable list is
        // loaded from its file and a fixed one is built in place.
        if (!Radio9500_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                                                                         R.array.Radio9500_track_types,
                                                                         R.array.Radio9500_track_files);

            if (playlistExpandable) {
                // Load the saved playlist; it is expanded again when it is
                // too old or missing.
                refreshNeeded = true;

                // maxAge is one day, 86400000 ms or 24×60×60×1000, on a normal start. It is 0 when
                // the info dialog or a pending info item must be kept.
                final long maxAge = !showingTrackInfo && !preserveMetadata
                        ? 86400000L
                        : 0L;

                Intent intent = new Intent(
                        "com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.action.LOAD", null,
                        this, Radio9500_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
                                "Radio9500_playlist.json");
                intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                maxAge);
                startService(intent);
            } else {
                // A list that needs no expansion is built directly from the four resource arrays
                // and shown at once, with no manager round trip and no refresh item.
                playlist = new PlaylistExpander(this)
                        .setFolder("Radio9500/radio_playlist_131212_133737_9500")
                        .setTracks(this,
                                R.array.Radio9500_track_files,
                                R.array.Radio9500_track_titles,
                                R.array.Radio9500_track_descriptions,
                                R.array.Radio9500_track_types)
                        .setAdvanceMode(AdvanceMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();

                updateList(listView);
            }

        } else {
            // While a load or expand is running, only a fresh start recomputes the flags, because
            // after recreation they were restored from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                                                                             R.array.Radio9500_track_types,
                                                                             R.array.Radio9500_track_files);
                refreshNeeded = playlistExpandable;
            }

            // If the playlist is currently being expanded, show the progress
            // action bar item.
            if (Radio9500_PlaylistManager.isExpanding(this)) {
                // The spinner comes back only when the running job is an expansion, not a plain
                // load.
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate();
        AdHelper.setupAds(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items are added only for a valid playlist index. Each item id is the list position,
        // which onContextItemSelected turns back into a playlist index.
        int selected = info.position;

        selected += listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(selected)) {
                AudioItem item = playlist.getItem(selected);

                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());

                    // Track info is offered only when the item exists, while the header falls back
                    // to a generic title.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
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
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT_ID :
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO :
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                                                                                                                                            new Radio9500DismissOnClick(
                                                                                                                                                                         this)).setOnCancelListener(new Radio9500DismissOnCancel(
                                                                                                                                                                                                                                  this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO :
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Radio9500CancelTrackInfoListener(
                                                                              this));
                break;
            default :
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets an intent built once when the menu is created, with its history
        // stored under share_history.xml. When sharing is off, the item is removed.
        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");

                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu);

        // The refresh item stays only when refreshNeeded is set, and a spinner requested before
        // the menu existed is shown now. Otherwise refreshItem is nulled so showRefreshProgress
        // defers.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy();
        super.onDestroy();

        // Cancels a running info load and drops the pending item and service references.
        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (backgroundImage != null) {
            // Both drawables are cleared so the view no longer holds the image set in onCreate.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // The list position plus listOffset gives the playlist index, and negative results are
        // ignored.
        int index = position + listOffset;

        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio9500");
        }

        super.onListItemClick(lv, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selected = item.getItemId();
        boolean handled = false;
        Intent shareIntent;
        switch (selected) {
            case R.id.stop :
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());

                    startService(stop);
                }
                handled = true;
                break;
            case R.id.refresh :
                // The list position is saved before expanding, so updateList restores it when
                // PLAYLIST_EXPANDED arrives.
                savePlaybackState();
                expandPlaylist();

                Analytics.trackEvent("Radio", "Refresh", "Radio9500");
                Analytics.trackEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share :
                shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            // Shuffle items apply without a toast and leave handled false, so the item also goes
            // on to ActionBarHelper and super.
            case R.id.shuffle_mode_on :
                applyShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off :
                applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off :
                // Repeat items count as handled only with a playlist; otherwise they fall through
                // to the helpers below.
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single :
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all :
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track :
                if (playlist != null
                        && audioService != null) {
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default :
                break;
        }
        // Unhandled items go first to ActionBarHelper and then to the framework.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.beforePause();
        ActivityTracker.onPause();

        super.onPause();
        // The list position is saved on every pause, so a later updateList restores the scroll.
        savePlaybackState();
        retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Each section shows its heading, divider and value only for non-empty text and hides
            // all three otherwise. An empty title shows track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading;
                View line;
                TextView value;
                String actual;

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                value = (TextView) trackInfoView.findViewById(R.id.artist_text);

                actual = trackInfoArtist;

                if (actual != null && actual.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(actual);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                value = (TextView) trackInfoView.findViewById(R.id.album_text);

                actual = trackInfoAlbum;
                if (actual != null && actual.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(actual);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                value = (TextView) trackInfoView.findViewById(R.id.year_text);

                actual = trackInfoYear;

                if (actual != null && actual.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(actual);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                value = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                actual = trackInfoShoutcast;

                if (actual != null && actual.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(actual);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                value = (TextView) trackInfoView.findViewById(R.id.description_text);

                actual = trackInfoDescription;

                if (actual != null && actual.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(actual);
                        value.setVisibility(View.VISIBLE);

                        // The scroll task is posted so that it runs after the view has laid out
                        // the new description text.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio9500ScrollToLastTask(
                                                                                          this,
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
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Preparing this dialog starts the load. Live streams use a RemoteInfoTask on the URI,
            // asset items are opened from the app's assets, and other items are loaded by URI.
            AudioItem item = pendingTrackItem;

            if (item != null) {
                if (item.getSourceType().isLiveStream()) {
                    pendingTrackItem = item;
                    Radio9500ShoutcastInfoCallback shoutcastCallback = new Radio9500ShoutcastInfoCallback(this,
                            item);

                    RemoteInfoTask task = new RemoteInfoTask(
                            shoutcastCallback);

                    trackInfoLoadTask = task;

                    task.execute(item.getUri());

                } else {
                    pendingTrackItem = item;

                    Radio9500TrackInfoCallback cb = new Radio9500TrackInfoCallback(this,
                            item);

                    if (item.isAsset()) {
                        MetadataLoadTask assetTask = new MetadataLoadTask(cb);
                        trackInfoLoadTask = assetTask;

                        try {
                            String from = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;

                            // Asset paths are relative to the playlist folder. Example: folder F
                            // and URI a.mp3 give F/a.mp3, while a null or empty folder leaves the
                            // URI unchanged.
                            if (folder != null && !"".equals(folder)) {
                                from = folder + "/" + from;
                            }


                            AssetFileDescriptor fd = getAssets().openFd(from);

                            assetTask.execute(fd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoLoadTask = null;
                            pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new Radio9500ShowTrackInfoTask(
                                                                              this,
                                                                              item));
                            }
                        }
                    } else {
                        MetadataLoadTask metaTask = new MetadataLoadTask(cb);
                        trackInfoLoadTask = metaTask;

                        metaTask.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, a failure task is posted and the error is tracked.
                if (handler != null) {
                    handler.post(new Radio9500TrackInfoFailureTask(this));
                }
                Analytics.trackEvent("Radio", "Show Track Info",
                                        "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT_ID) {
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
        // The tracker hears about restarts only for expandable playlists.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list and clears it.
        listState = savedInstanceState.getParcelable("listState");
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
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list's scroll state is stored here and restored in onResume through
        // onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        // Save the scroll position of the track info dialog if it is showing.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read from the live view only while it is showing;
        // otherwise no TrackInfoScrollY entry is written and onCreate reads 0.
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

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable",
                            playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart();
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.selectNavigationItem(actionBar, actionBarStyle);
        playbackType = PodcastPreferences.getPlayerType(this);

        // Binds with a START intent on the first start and after each onStop. bindRequested
        // prevents a second bind while the first is still pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent(
                    "com.mivorio.dev133737.app131212.audio.action.START", null,
                    this, AudioService.class);

            intent.putExtra(
                    "com.mivorio.dev133737.app131212.extra.PLAYER_TYPE",
                    3);

            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once per start and unregistered in onStop, and
        // the null checks prevent double registration.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev133737.app131212.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio9500$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio9500$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio9500$PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Brings the controls up to date when the service is already bound at start.
        updatePlaybackUi();

        Analytics.trackActivityStart(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable list is saved on stop unless the manager is already saving or expanding
        // it.
        if (playlistExpandable) {
            if (!Radio9500_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (exportTask != null) {
            exportTask.cancel(true);
            exportTask = null;
        }

        // Unbinding resets both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The views are looked up again when needed
        trackTitleView = null;
        seekBar = null;

        // Hides the spinner and forgets any pending progress request before the activity goes into
        // the background.
        hideRefreshProgress();
        ActivityTracker.onStop();

        Analytics.trackActivityStop(this);

    }

}
