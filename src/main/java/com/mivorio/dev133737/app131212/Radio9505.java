/*
 * Shows a radio track list, plays it through a bound playback service and mirrors that service in
 * its buttons, title, time text and seek bar. At start it either asks the playlist manager service
 * to load a saved playlist, which answers by broadcast, or builds the playlist directly from
 * resource arrays. onStart binds the service and registers three receivers that write this
 * activity's package-visible fields. onStop saves the playlist, unbinds the service and
 * unregisters the receivers, so all service-driven updates happen between those calls. Controls
 * and menus send start intents to the service, while shuffle and repeat modes go to both playlists
 * and to shared preferences.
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

public class Radio9505 extends SherlockListActivity implements
        View.OnClickListener {

    /** The auto-play setting handed to the audio service when this screen binds to it. */
    static boolean autoPlayEnabled = true;

    /**
     * Shared by every instance; onCreate asks it whether the action bar home button should act as
     * up, passing button_grid.
     */
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

    /** The action bar style. */
    int actionBarStyle = -1;

    /** What type of audio player to use. */
    private PlayerType playerType = PlayerType.STREAM;

    /** The text shown as the track title. */
    String statusText;

    /** The toast that is currently being displayed. */
    private Toast statusToast = null;

    /** The playlist shown in the list. */
    Playlist playlist;

    /** The seek bar. */
    SeekBar seekBar;

    /** The current time text view. */
    TextView currentTimeView;

    /** The view that contains the track title. */
    private TextView trackTitleView;

    /** The background image. */
    private ImageView backgroundImage;

    /** The play button. */
    private ImageButton playButton;

    /** The pause button. */
    private ImageButton pauseButton;

    /** The stop button. */
    private ImageButton stopButton;

    /** The playback service. */
    AudioService audioService;

    /** The caching service. */
    AudioCacheService audioCacheService;

    /** Whether the playback service is bound to this activity. */
    boolean serviceBound = false;

    /** Whether the playback service connection is in progress. */
    private boolean bindRequested = false;

    /** Whether to enable the 'set ringtone' context menu item. */
    private boolean ringtoneEnabled = false;

    /** Whether to enable the 'set notification sound' context menu item. */
    private boolean notificationEnabled = false;

    /** Whether to enable the 'set alarm sound' context menu item. */
    private boolean alarmEnabled = false;

    /** Whether to enable the 'share' context menu item. */
    private boolean shareEnabled = true;

    /** Whether to enable the 'share' action bar item. */
    private boolean shareMenuEnabled = false;

    boolean blinkVisible = false;

    /** Whether this is the first time this activity is loading. */
    boolean firstLoad;

    /** What track info dialog is supposed to be displaying. */
    AudioItem trackInfoItem;

    /** Whether to display track information dialog. */
    boolean showingTrackInfo;

    /** The track info query task. */
    Cancelable trackInfoTask;

    /** The track info data. */
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum,
            trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    /** The scroll position of the track info data. */
    int trackInfoScrollY;

    /** The view that displays the track info. */
    private View trackInfoView;

    /** The index of the first track to display from the list adapter. */
    private int listOffset;

    /** The app's handler. */
    private final Handler handler = new Handler();

    /** Dialog ID for the about dialog. */
    private static final int ABOUT_DIALOG = 0;
    /** Dialog ID for the track information dialog. */
    static final int TRACK_INFO_DIALOG = 2;
    /**
     * Dialog ID for the indeterminate progress shown while track metadata loads; preparing this
     * dialog is what starts the loader, whose listener and callback are given this activity.
     */
    static final int LOADING_TRACK_INFO_DIALOG = 3;

    /** Our connection to the player service. */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(
            this);

    /** Our connection to the cache service. */
    ServiceConnection cacheServiceConnection = new CacheServiceConnection(
            this);

    CacheManager pendingTask;
    boolean cacheServiceBound;

    /** Broadcast receiver for playback service broadcasts. */
    private Radio9505$AudioServiceReceiver audioServiceReceiver;

    /** Broadcast receiver for ringtone service broadcasts. */
    private Radio9505$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Broadcast receiver for playlist manager broadcasts; created and registered in onStart only
     * while null, and set back to null in onStop after unregistering, so it is never registered
     * twice.
     */
    private Radio9505$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * onStop calls cancel(true) on any task held here and clears the field.
     */
    CacheSyncTask playlistLoadTask;

    /**
     * Refreshes the controls from the service, doing nothing unless the service is bound and holds
     * this activity's playlist. For an active service it sets the title when the title view has
     * been cleared and shows the service position, or 0:00 for -1. While playing, it schedules
     * positionUpdater one second later on the time view. An inactive service just shows 0:00, and
     * the buttons follow isPlaying either way.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                // A null title view marks that playTrack or onStop has reset it, so the title is
                // taken from the service again; otherwise the title set by broadcasts is kept.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int duration = audioService.getPosition();
                if (duration != -1) {
                    setCurrentTimeText(TimeFormatter.format(duration));
                } else {
                    setCurrentTimeText("0:00");
                }

                // Uses the time view that setCurrentTimeText has just looked up; positionUpdater
                // is posted on it one second out, and a layout without that view gets no running
                // time.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when isPlaying is true and the service holds
     * this playlist, play in every other case. Buttons are looked up lazily, and a missing button
     * is skipped.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playlistPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playlistPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility( View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playlistPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * statusText is stored before the view is touched, so the saved state and the receivers'
     * no-track checks see the title even when the view is missing.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Looks up the time view lazily and skips the update when the layout lacks it.
     */
    void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Plays the track given its zero-based position in the playlist.
     * 
     * @param position
     *            The zero-based index of the track to play.
     */
    void playTrack(int position) {
        // The index goes on the activity's playlist before that playlist is handed to the service,
        // so the service receives it already pointing at the chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The adapter item only confirms the row exists; a null item or no service skips playback,
        // leaving the index already changed.
        AudioItem listItem = (AudioItem) getListAdapter().getItem(position);
        if (listItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();

            // Auto-play is switched off and the track is chosen explicitly through the TRACK_INDEX
            // extra on the play intent.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX", position);

            startService(intent);

            // Clearing the title view makes the next updateNowPlaying call setTrackTitle with the
            // service's now-playing text.
            trackTitleView = null;

            // When unbound, the play intent doubles as the bind intent and bindRequested stops
            // onStart from binding again; when bound, the controls are refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and separately to the service's playlist, which
     * can be a different object. It then stores the constant's name under PLAYLIST_MODE in the
     * AudioActivity preferences file. The toast appears only for a non-empty status, so the menu
     * choices, which pass null, stay silent.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String status) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        AudioService service = audioService;
        Playlist audioPlaylist = (service != null) ? audioService
                .getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(playlistMode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev133737.app131212.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    /**
     * Unlike the shuffle mode, the service's repeat mode is set through the service itself rather
     * than through its playlist, then saved under REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(RepeatMode repeatMode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev133737.app131212.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }

    /**
     * One Toast is created on first use; afterwards only its text changes before each show.
     */
    private void showToast(String status) {
        if (status != null && status.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "",
                        Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(status);
                statusToast.show();
            }
        }
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards swaps its playlist, then
     * scrolls to the position saved by saveListPosition. For example, listIndex 5 and listTop -20
     * put row 5 with its top 20 pixels above the list's top. Nothing happens when listView is
     * null.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        Radio9505.this, playlist,
                        com.mivorio.dev133737.app131212.R.layout.audio_list_row_radio9505));
            } else {
                PlaylistAdapter fa = (PlaylistAdapter) getListAdapter();
                if (fa != null) {
                    fa.setPlaylist(playlist);
                }
            }

            // Restore the list position remembered in the preferences
            SharedPreferences prefs = Radio9505.this
                    .getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                int firstTrackPosition = prefs.getInt(
                        "listIndex", 0);
                int firstTrackY = prefs.getInt("listTop", 0);
                Radio9505.this.getListView()
                        .setSelectionFromTop(firstTrackPosition, firstTrackY);
            }

            // Auto-plays the first track once on a fresh start; if the service is not bound yet,
            // firstLoad stays true and a later refresh plays instead.
            if (firstLoad && playlist != null
                    && audioService != null) {
                playTrack(0);
                firstLoad = false;
            }
        }
    }

    /**
     * Sends the manager a playlist built without setTracks, carrying folder, modes and owner
     * class, plus the resource array IDs and the file name to expand and save afterwards. The
     * manager answers with PLAYLIST_EXPANDED or ERROR. The playlist manager receiver handles that
     * answer and hides the progress shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.action.EXPAND",
                null, this, Radio9505_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                .setFolder("Radio9505/radio_playlist_131212_133737_9505")
                .setAdvanceMode(AdvanceMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        // A null build skips the request and redraws the list with the current playlist instead.
        if (playlist != null) {
            intent.putExtra(
                    "com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST",
                    playlist);
            intent.putExtra(
                    "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio9505_track_files);
            intent.putExtra(
                    "com.mivorio.dev133737.app131212.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio9505_track_titles);
            intent.putExtra(
                    "com.mivorio.dev133737.app131212.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio9505_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev133737.app131212.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio9505_track_types);
            intent.putExtra(
                    "com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
                    "Radio9505_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
     * neither exists; the stored PLAYLIST_MODE preference is not read here.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService
                        .getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Only the activity's playlist is consulted, giving OFF when there is none.
     */
    RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    /**
     * Sends the track at position to SetRingtoneService after a chain of checks, each failure
     * ending in a long toast. External storage must be mounted, a playlist must exist, the index
     * must be valid with an item, and the item must not be a live stream.
     */
    private void setTrackAsSound(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(position)) ? playlist
                        .getItem(position) : null;
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone; a device whose phone type
                        // is NONE can still set notification and alarm sounds but not a ringtone.
                        boolean gsmPhone = (telephonyManager != null) ? telephonyManager
                                .getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                                : true;

                        if (!gsmPhone
                                && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The service gets the item, the playlist folder and the
                            // RingtoneManager type; its result broadcasts go to
                            // SetRingtoneReceiver.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra(
                                    "com.mivorio.dev133737.app131212.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Maps the three RingtoneManager types used by the context menu to display names; any other
     * value throws IllegalArgumentException, so callers must pass one of them.
     */
    private String getSoundTypeName(int ringtoneType) {
        String typeName;

        switch (ringtoneType) {
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeName;
    }

    /**
     * Records the first visible row and its top offset, 0 when the list has no children, for
     * refreshListAdapter to restore. With a playlist it also stores the playback state name and
     * the current index. Runs in onPause and before a refresh request.
     */
    private void saveListPosition() {
        // Save the list position in the preferences.
        int firstTrackPosition = Radio9505.this.getListView().getFirstVisiblePosition();
        View firstTrackView = Radio9505.this.getListView().getChildAt(0);
        int firstTrackY = (firstTrackView == null) ? 0 : firstTrackView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstTrackPosition);
                editor.putInt("listTop", firstTrackY);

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
     * Determines whether we are currently playing the tracks in our playlist.
     */
    final boolean isPlayingPlaylist() {
        boolean audioPlaying = false;

        Playlist audioPlaylist = (audioService != null) ? audioService
                .getPlaylist() : null;
        if (playlist != null && audioService != null) {
            // False when either the playlist or the service is missing; otherwise isSameAs decides
            // whether the service's playlist is this one.
            audioPlaying = playlist.isSameAs(audioPlaylist);
        }

        return audioPlaying;
    }

    /** Determines whether the given track has a cached file. */
    boolean isTrackCached(String uri) {
        // The checks short-circuit, so getPath is called only with a bound cache service and a
        // non-empty URI; the result is whether that path exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /** Hands a newly loaded playlist to the playback service, keeping its current track. */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. If the service holds a playlist, the
        // new one takes the service's playback state and, when it is the same list, the service's
        // current track. When the service holds a different playlist, that playlist is left in
        // place and the method returns early.
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();

            if (audioPlaylist != null) {
                Playlist.clearCache();
                // Compares with the activity's playlist field, which the receivers set to
                // newPlaylist before calling, so this branch runs when the service's object
                // differs from that one.
                if (!audioPlaylist.isIdenticalTo(playlist)) {
                    // A different playlist is in the service, so it is kept and nothing is handed
                    // over.
                    if (!audioPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    // The service playlist's index is kept only if it still points at the
                    // service's current item; otherwise that item is searched in the new playlist,
                    // first as an item, then by URI. Example: index 3 holds another item and the
                    // current item sits at 5 in the new list, so pos becomes 5.
                    int pos = audioPlaylist.getCurrentIndex();
                    if (pos == -1
                            || !AudioItem.isSameItem(
                                    audioPlaylist.getItem(pos),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService
                                .getCurrentItem();
                        if (currentItem != null) {
                            pos = newPlaylist.indexOf(currentItem);
                            if (pos == -1) {
                                pos = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            pos = -1;
                        }
                    }

                    // An invalid pos, including -1 when nothing matched, leaves the new playlist's
                    // index as it was.
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }

                // The new playlist takes the service's current playback state, which
                // saveListPosition later stores.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // Reached both when the service had no playlist and when it held the same one.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Builds a plain-text share intent. An active service supplies the message: its now-playing
     * title inside the listening_to string, unless empty or the no-track text, followed by the
     * item URI for remote items. Otherwise the playlist's current item is formatted. An empty
     * message falls back to listening_to with the action bar title.
     */
    private Intent createShareIntent() {
        String nowListeningMessage = "";
        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                nowListeningMessage = getString(R.string.listening_to,
                        trackTitle);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            // Remote items add their URI, separated by a space when a title was already written.
            if (audioItem != null && audioItem.isRemote()) {
                if (nowListeningMessage.length() > 0) {
                    nowListeningMessage += " ";
                }
                nowListeningMessage += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            nowListeningMessage = formatNowPlaying(item);
        }

        if (nowListeningMessage.length() == 0) {
            nowListeningMessage = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, actionBarStyle));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, nowListeningMessage);

        return intent;
    }

    /**
     * Builds title (artist, album, year) from whichever parts are non-empty. For example, title
     * Song, artist A, no album and year 1999 give Song (A, 1999), and there are no parentheses
     * when all three are empty. Remote items append a space and the URI, and without a title the
     * URI alone is used. The result is always wrapped in listening_to, even when empty.
     */
    private String formatNowPlaying(AudioItem item) {
        String nowListeningMessage = "";
        if (item != null) {
            String trackTitle = item.getTitle();

            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean artistAvailable = (artist != null && artist.length() > 0);
                boolean albumAvailable = (album != null && album.length() > 0);
                boolean yearAvailable = (year != null && year.length() > 0);

                nowListeningMessage = trackTitle;

                if (artistAvailable || albumAvailable || yearAvailable) {
                    nowListeningMessage += " (";
                    if (artistAvailable) {
                        nowListeningMessage += artist;
                        if (albumAvailable) {
                            nowListeningMessage += ", " + album;
                        }
                        if (yearAvailable) {
                            nowListeningMessage += ", " + year;
                        }
                    } else if (albumAvailable) {
                        nowListeningMessage += album;
                        if (yearAvailable) {
                            nowListeningMessage += ", " + year;
                        }
                    } else if (yearAvailable) {
                        nowListeningMessage += year;
                    }
                    nowListeningMessage += ")";
                }

                if (item.isRemote()) {
                    if (nowListeningMessage.length() > 0) {
                        nowListeningMessage += " ";
                    }
                    nowListeningMessage += item.getUri();
                }
            } else {
                String fileName = item.getUri();
                if (fileName != null && fileName.length() > 0) {
                    nowListeningMessage = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, nowListeningMessage);
    }

    /**
     * Before the options menu exists there is no item to show the progress on, so the flag asks
     * onCreateOptionsMenu to show it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenActionReady = false;
        } else {
            progressWhenActionReady = true;
        }
    }

    /**
     * Clearing the flag as well stops a later menu creation from bringing the progress back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenActionReady = false;
    }

    /**
     * Asks the manager to write the current playlist to Radio9505_playlist.json; the receiver
     * takes no action on the PLAYLIST_SAVED answer.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.action.SAVE",
                null, this, Radio9505_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
                "Radio9505_playlist.json");
        intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST",
                playlist);
        startService(intent);
    }

    /** Whether to start the refresh-action progress after Activity creation. */
    private boolean progressWhenActionReady;

    /** Whether a refresh action should be shown in the action bar. */
    private boolean needRefreshAction;

    /** Whether this Activity is retaining nonconfiguration data. */
    private boolean retainingConfig;

    /** Whether the playlist can be expanded. */
    private boolean playlistIsExpandable;

    /** Saved position within the playlist for when we come back to this view. */
    private Parcelable listState;

    /** Generic progress controller. */
    RepeatingTimer progressController = new RepeatingTimer(new VisibilityToggler(this));

    /** The reusable task to update the time counter. */
    Runnable positionUpdater = new ProgressUpdater(this);

    /** The MenuItem that displays the refresh action. */
    private MenuItem refreshMenuItem;

    /** Called when we are instantiated. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub is filled with the radio controls layout, and NO_ID keeps the inflated root's
        // own ID. If nothing is inflated the stub is hidden; otherwise the title text is
        // recolored.
        ViewStub vsController = (ViewStub) findViewById(
                R.id.music_controls);
        if (vsController != null) {
            vsController.setLayoutResource(R.layout.radio_controls);
            vsController.setInflatedId(View.NO_ID);
            View inflatedController = vsController.inflate();

            if (inflatedController == null) {
                vsController.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflatedController
                        .findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A color the parser rejects is ignored, leaving the layout's text color.
                    try {
                        trackTitle.setTextColor( ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // All three buttons route to onClick, which switches on the view ID.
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

        Analytics.init((Context) this);

        // Determine the action bar style
        if (actionBarStyle == -1) {
            // -1 marks an unset style, so the navigation index is looked up once and kept
            // afterwards.
            actionBarStyle = ActionBarHelper.getNavigationIndex(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.configure(ab, false, homeAsUpChecker.shouldUseHomeAsUp(
                    this, "button_grid"));

            ActionBarHelper.setupNavigation(ab, actionBarStyle);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BackgroundImageHelper.setImage(backgroundImage, getResources(),
                    R.drawable.radio9505_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // Restores the track info fields written by onSaveInstanceState, along with the title and
        // the refresh flags, so an open info dialog and a refresh progress survive recreation.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenActionReady = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Indicate that we are starting up for the first time.
        firstLoad = savedInstanceState == null;

        // Check whether the playlist manager is already loading a playlist.
        boolean loading = Radio9505_PlaylistManager
                .isLoading(this);
        // A new load request or build happens only when the manager is not already loading.
        if (!loading) {
            // Expandability is judged from the track types and files arrays. An expandable
            // playlist is requested from the manager, with a maximum age of 86,400,000
            // milliseconds or 0. The others are built here from the four arrays and shown
            // immediately.
            playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Radio9505_track_types,
                    R.array.Radio9505_track_files);
            if (playlistIsExpandable) {
                // Show the 'Refresh' action.
                needRefreshAction = true;

                // Accept a playlist up to a day old unless track
                // information is being shown.
                long maxAge = (!showingTrackInfo && trackInfoItem == null) ?
                        24 * 60 * 60 * 1000 : 0;

                // The reply is a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the latter
                // makes the receiver request an expansion.
                Intent intent = new Intent(
                        "com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.action.LOAD",
                        null, this, Radio9505_PlaylistManager.class);

                intent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME",
                        "Radio9505_playlist.json");
                intent.putExtra(
                        "com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAge);

                startService(intent);
            } else {
                playlist = new PlaylistExpander(this)
                        .setFolder("Radio9505/radio_playlist_131212_133737_9505")
                        .setTracks(this,
                                R.array.Radio9505_track_files,
                                R.array.Radio9505_track_titles,
                                R.array.Radio9505_track_descriptions,
                                R.array.Radio9505_track_types)
                        .setAdvanceMode(AdvanceMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName())
                        .build();
                refreshListAdapter(listView);
            }
        } else {
            // A recreated activity already restored these flags from its saved state, so they are
            // recomputed only on a fresh start.
            if (savedInstanceState == null) {
                this.needRefreshAction = playlistIsExpandable = Playlist
                        .isExpandable(this,
                                R.array.Radio9505_track_types,
                                R.array.Radio9505_track_files);
            }
            // If the manager is mid-expansion the refresh progress is shown again, deferred until
            // the menu exists.
            if (Radio9505_PlaylistManager
                    .isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate();

        AdHelper.setupAds(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Held until onResume applies it to the list view, then cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        // Fills the info dialog from the trackInfo fields. Each optional field has a heading, a
        // divider line and a text view that are shown together when the value is non-empty and
        // hidden together otherwise. The title always shows, falling back to the no-title string.
        case TRACK_INFO_DIALOG:
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistTitleView = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView
                        .findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistTitleView != null) {
                        artistTitleView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistTitleView != null) {
                        artistTitleView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumTitleView = trackInfoView
                        .findViewById(R.id.album_heading);
                View albumLineView = trackInfoView
                        .findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumTitleView != null) {
                        albumTitleView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumTitleView != null) {
                        albumTitleView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearTitleView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearTitleView != null) {
                        yearTitleView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearTitleView != null) {
                        yearTitleView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastTitleView = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastTitleView != null) {
                        shoutcastTitleView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastTitleView != null) {
                        shoutcastTitleView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                
                View descriptionTitleView = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descriptionTitleView != null) {
                        descriptionTitleView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue so it runs after the current
                            // preparation rather than during it.
                            scrollView.post(new ScrollToPositionTask(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (descriptionTitleView != null) {
                        descriptionTitleView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
            break;

        // Preparing the loading dialog starts a metadata load for trackInfoItem and keeps the task
        // in trackInfoTask, so cancellation and onDestroy can stop it. Live streams are queried
        // remotely by URI, and other items use MetadataLoadTask.
        case LOADING_TRACK_INFO_DIALOG:
            AudioItem trackItem = trackInfoItem;
            if (trackItem != null) {
                if (trackItem.getSourceType().isLiveStream()) {
                    trackInfoItem = trackItem;
                    TrackInfoListener listener = new TrackInfoListener(
                            this, trackItem);
                    RemoteInfoTask loader = new RemoteInfoTask(
                            listener);
                    trackInfoTask = loader;
                    loader.execute(trackItem.getUri());
                } else {
                    trackInfoItem = trackItem;
                    MediaMetadataCallback callback = new MediaMetadataCallback(
                            this, trackItem);
                    // Assets are opened relative to the playlist folder; for example, folder F and
                    // URI a.mp3 open F/a.mp3, while an empty or missing folder uses the URI alone.
                    // A failed open clears the task and the item and posts an error task.
                    if (trackItem.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;

                        try {
                            String trackPath = trackItem.getUri();
                            String playlistFolder = playlist != null ? playlist.getFolder() : null;
                            if (playlistFolder != null
                                    && !"".equals(playlistFolder)) {
                                trackPath = playlistFolder + "/" + trackPath;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(
                                    trackPath);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();

                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoErrorTask(this, trackItem));
                            }
                        }
                    } else {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(trackItem.getUri());
                    }
                }
            } else {
                // No item was chosen, so a toast is posted and the failure is reported to
                // analytics.
                if (handler != null) {
                    handler.post(new UnableToGetInfoToast(this));
                }
                Analytics.trackEvent("Radio",
                        "Show Track Info", "Error (AudioItem null)");
            }
            break;

        case ABOUT_DIALOG:
            AboutDialogs.refreshAnalyticsNotice(dialog);
            break;
        }
    }

    /** Called when the user opens a context menu on an item. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Rows map to playlist indexes by adding listOffset. The menu items carry the row itself
        // as item ID, and onContextItemSelected adds the offset again. Group IDs select the
        // action: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share.
        int itemPosition = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(itemPosition)) {
            AudioItem audioItem = playlist.getItem(itemPosition);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                // Add the 'Show Track Information' menu item
                menu.add(6,
                        info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // With these three flags at their initial false values, only track info and share are
            // added.
            if (ringtoneEnabled) {
                menu.add(1, info.position,
                        0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2,
                        info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3,
                        info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /** Called when the user chooses an item in the context menu. */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        // An item ID of -1 carries no row and goes straight to the superclass. Otherwise the row
        // becomes a playlist index; for example, row 2 with listOffset 0 is track 2.
        int itemId = item.getItemId();
        if (itemId != -1) {
            itemId += listOffset;

            // Every listed group reports the item as handled even when its checks skip the work;
            // unknown groups go to the superclass.
            switch (item.getGroupId()) {
            case 1:
                // Set as ringtone
                if (ringtoneEnabled) {
                    setTrackAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;

            case 2:
                // Set as notification sound
                if (notificationEnabled) {
                    setTrackAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;

            case 3:
                // Set as alarm sound
                if (alarmEnabled) {
                    setTrackAsSound(itemId, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;

            case 4:
                // Share
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(itemId);
                        if (shareItem != null) {
                            String status = formatNowPlaying(shareItem);

                            // formatNowPlaying already wraps its result in listening_to; only an
                            // empty result is replaced by listening_to with the screen title.
                            String shareText = (status.length() == 0) ?
                                    getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getTitle(this, actionBarStyle)) :
                                                status;

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this,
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
                handled = true;
                break;

            case 6:
                // Show track information
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(LOADING_TRACK_INFO_DIALOG);
                    }
                }
                handled = true;
                break;

            case 11:
                // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    // Downloads apply only to cacheable items that are not live streams. A bound
                    // cache service is called directly. Otherwise the cache service is started
                    // with a DOWNLOAD intent whose AUTOPLAY extra matches the direct call's last
                    // argument.
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService
                                    .download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD",
                                    null,
                                    this, AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev133737.app131212.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra(
                                    "com.mivorio.dev133737.app131212.extra.AUTOPLAY", true);
                            startService(intent);
                        }

                        // Analytics
                        Analytics.trackEvent("Radio", "Play",
                                "Radio9505");
                    }
                }
                handled = true;
                break;

            case 12:
                // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false,
                                    false);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD",
                                    null, this, AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev133737.app131212.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra(
                                    "com.mivorio.dev133737.app131212.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            case 13:
                // Cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                handled = true;
                break;

            case 14:
                // Play track
                playTrack(itemId);

                // Analytics
                Analytics.trackEvent("Radio", "Play",
                        "Radio9505");
                handled = true;
                break;

            case 15:
                // Play track
                playTrack(itemId);

                // Analytics
                Analytics.trackEvent("Radio", "Play",
                        "Radio9505");
                handled = true;
                break;

            case 16:
                // Pause
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);

                    Intent i = new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;

            case 17:
                // Stop
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);

                    Intent i = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;

            case 18:
                // Update the cache pin state
                if (audioService != null && playlist != null) {
                    boolean handledCacheOp;
                    // For the track being played, the playback position is reset before its cache
                    // progress is set to 0. Any other track only has its cache progress zeroed,
                    // which needs a bound cache service. The list is redrawn only when one of
                    // these ran.
                    if (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        }
                        handledCacheOp = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        handledCacheOp = true;
                    } else {
                        handledCacheOp = false;
                    }

                    if (handledCacheOp) {
                        BaseAdapter fa = (BaseAdapter) this.getListAdapter();
                        if (fa != null) {
                            fa.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;

            case 19:
                // Delete cached track
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // Deletes through the bound cache service, or otherwise by starting it
                        // with a DELETE intent carrying the URI.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev133737.app131212.AudioCache.action.DELETE",
                                    null, this, AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev133737.app131212.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        // The inflated view is kept in trackInfoView for onPrepareDialog to fill and for
        // onSaveInstanceState to read the scroll offset from.
        case TRACK_INFO_DIALOG:
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DismissFlagClickListener(this))
                    .setOnCancelListener(new DismissFlagCancelListener(this))
                    .create();
            break;

        case LOADING_TRACK_INFO_DIALOG:
            // Cancelling the progress dialog goes to CancelLoadListener, which is given this
            // activity.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelLoadListener(this));
            break;

        case ABOUT_DIALOG:
            dialog = AboutDialogs.createAboutDialog(this);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // With shareMenuEnabled false the share action is removed; when it is true, the provider
        // gets a share intent built at menu creation.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider fa = (ShareActionProvider) item
                        .getActionProvider();

                fa.setShareHistoryFileName("share_history.xml");

                // Set default share intent.
                Intent shareIntent = createShareIntent();
                fa.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu);

        // The refresh item is kept only when a refresh action is wanted; this is where progress
        // deferred by showRefreshProgress is finally shown.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenActionReady) {
                // Show the progress as the action view.
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.refresh:
            // The list position is saved before expanding so that refreshListAdapter can restore
            // it when the expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;

            // Analytics
            Analytics.trackEvent("Radio", "Refresh",
                    "Radio9505");
            Analytics.trackEvent("Radio", "Refresh", null);
            break;

        case R.id.stop:
            if (audioService != null) {
                Intent i = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(i);
            }
            handled = true;
            break;

        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
            break;

        // The shuffle choices leave handled false, so ActionBarHelper and the superclass also see
        // them.
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        // Repeat choices need a playlist; without one, nothing is set and the item is passed on.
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
            if (playlist != null) {
            	AudioService service = audioService;
            }
            // The no-current-track toast is shown whether or not a playlist exists.
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }

        // An item not handled above is offered to ActionBarHelper and then to the superclass.
        if (handled
                || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item)) {
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // ActivityTracker hears about restarts only when the playlist is expandable.
        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
        }
    }

    /** Called when we resume execution after being stopped. */
    @Override
    protected void onResume() {
        super.onResume();

        // List state from a recreated instance is applied once and then dropped, so later resumes
        // keep the user's scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityTracker.onResume(this);
    }

    /* Called when we pause execution. */
    @Override
    protected void onPause() {
        ActivityTracker.beforePause();
        ActivityTracker.onPause();

        super.onPause();

        // The list position is saved on every pause so the next refreshListAdapter can return to
        // it.
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outcicleState) {
        super.onSaveInstanceState(outcicleState);

        // The list view's own state is saved too and applied in onResume; the keys here must match
        // those read in onCreate and onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outcicleState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outcicleState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outcicleState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is measured only while the dialog is showing; otherwise the
        // key is left out and restores as 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outcicleState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outcicleState.putString("TrackInfoTitle", trackInfoTitle);
        outcicleState.putString("TrackInfoAlbum", trackInfoAlbum);
        outcicleState.putString("TrackInfoArtist", trackInfoArtist);
        outcicleState.putString("TrackInfoYear", trackInfoYear);
        outcicleState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outcicleState.putString("TrackInfoDescription", trackInfoDescription);

        outcicleState.putBoolean("StartProgressWhenActionReady",
                progressWhenActionReady);
        outcicleState.putBoolean("NeedRefreshAction", needRefreshAction);
        outcicleState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outcicleState.putString("StatusText", statusText);
    }

    // When the activity is started...
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart();

        ActionBarHelper.selectNavigationItem(getSupportActionBar(), actionBarStyle);

        // Read the player type preference
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding happens only if there is neither a connection nor a pending request, since
        // playTrack may already have asked; audioServiceConnection receives the result.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // Attach to the player service
            Intent intent = new Intent("com.mivorio.dev133737.app131212.audio.action.START",
                    null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE",
                    3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null; onStop unregisters
        // the receivers and nulls the fields, so every start registers a fresh set.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev133737.app131212.broadcast.STATE_CHANGED");
            intentFilter
                    .addAction("com.mivorio.dev133737.app131212.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter
                    .addAction("com.mivorio.dev133737.app131212.broadcast.POSITION_CHANGED");
            intentFilter
                    .addAction("com.mivorio.dev133737.app131212.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev133737.app131212.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio9505$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET");
            intentFilter
                    .addAction("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Radio9505$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev133737.app131212.Radio9505.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio9505$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }

        // Without a bound service this call does nothing.
        updateNowPlaying();

        Analytics.trackActivityStart(this, "Radio");
    }

    // When the activity is stopped...
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistIsExpandable) {
            // An expandable playlist is saved on stop unless the manager is already saving it.
            if (!Radio9505_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        // Unbinding also clears bindRequested, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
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

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clearing the cached views makes the lazy lookups fetch them again and makes
        // updateNowPlaying reload the title.
        trackTitleView = null;
        seekBar = null;

        // hideRefreshProgress also clears the deferred flag, so no progress stays pending across
        // the stop.
        hideRefreshProgress();

        ActivityTracker.onStop();

        Analytics.trackActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy();
        super.onDestroy();

        AudioService service = audioService;

        // A running track info load is cancelled and its item forgotten.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        // Only the reference is dropped here; unbinding is done in onStop.
        audioService = null;

        // The background image's drawables are detached before the reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    // When the user leaves
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked row plus listOffset gives the playlist index; negative results are skipped,
        // but the click still reaches the superclass.
        int trackPosition = position + listOffset;
        if (trackPosition >= 0) {
            playTrack(trackPosition);

            // Analytics
            Analytics.trackEvent("Radio", "Play", "Radio9505");
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
            case R.id.play:
                // Play hands the activity's playlist to the service and plays its current index,
                // or 0 when there is no playlist.
                if (audioService != null) {
                    audioService
                            .setPlaylist(playlist);
                    audioService.refresh();

                    Intent i = new Intent(audioService
                            .getPlayAction(), null, this,
                            audioService.getClass());
                    i.putExtra("com.mivorio.dev133737.app131212.extra.TRACK_INDEX",
                            (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev133737.app131212.extra.PLAYER_TYPE",
                            3);
                    startService(i);

                    // Analytics
                    Analytics.trackEvent("Radio", "Play", "Radio9505");
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    Intent i = new Intent(audioService
                            .getPauseAction(), null, this,
                            audioService.getClass());
                    startService(i);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
                break;

            case R.id.prev:
                // When the service is playing this playlist it moves between tracks itself.
                // Otherwise only the local playlist's index moves and the list is redrawn, without
                // starting playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService
                            .getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.next:
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService
                            .getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.indicator_shuffle_box:
                // Shuffle toggles between SEQUENTIAL and SHUFFLE with a toast naming the new
                // state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
                break;

            case R.id.indicator_repeat_box:
                // Cycle the repeat mode
                RepeatMode repeatMode = getRepeatMode();
                // Each tap advances the repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back
                // to OFF, toasting the new mode.
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
                break;

            }
        }
    }
}
