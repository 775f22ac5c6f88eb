/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time. A LOAD
 * intent reads a playlist file and checks its age. An EXPAND intent builds a larger playlist from
 * an incoming one plus four string-array resources, and can then save the result. A SAVE intent
 * writes a playlist to a named file. Each step stores a PlaylistStatus in this class's own
 * SharedPreferences file, so other components can read it through the static helpers, and each
 * step reports its outcome by broadcast. A CANCEL intent is acted on in onStartCommand on the main
 * thread, where it sets volatile flags that the worker checks after each step.
 */
package com.mivorio.dev133737.app131212;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate thread.
 */
public class Radio1031_PlaylistManager extends IntentService {

    // classification constants
    // class
    static final String CLASS_NAME = "Radio1031_PlaylistManager";
    // prefs
    static final String PREFS_PLAYLIST_MANAGER = "com.mivorio.dev133737.app131212.Radio1031.PlaylistManager";
    /**
     * Key under which setStatus writes the enum's name() and from which readStatus parses it back
     * with valueOf.
     */
    static final String PREF_STATUS = "STATUS";
    // actions
    static final String ACTION_LOAD = "com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.action.SAVE";
    /**
     * Caught in onStartCommand before the intent is queued, so it can act while another request is
     * still running; onHandleIntent does nothing with it.
     */
    static final String ACTION_CANCEL = "com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.action.CANCEL";
    // extras
    static final String EXTRA_PREFIX = "com.mivorio.dev133737.app131212.PlaylistManager.extra";
    /**
     * Sent with LOAD and SAVE, and optionally with EXPAND as the save target; it is echoed back in
     * the loaded, not-loaded, saved and error broadcasts.
     */
    static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    /**
     * This and the three following extras carry int resource IDs of string arrays; each is read
     * with a default of 0 when absent.
     */
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST = EXTRA_PREFIX + ".PLAYLIST";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    static final String EXTRA_SAVE_AFTER = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    /**
     * A long in milliseconds: an absent extra gives one day, and zero or a negative value turns
     * the age check off.
     */
    static final String EXTRA_MAX_AGE = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    /**
     * Holds a PlaylistStatus name() in the not-loaded and error broadcasts, so a receiver can tell
     * which failure occurred.
     */
    static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    // broadcasts
    static final String BROADCAST_PREFIX = "com.mivorio.dev133737.app131212.Radio1031.PlaylistManager.broadcast";
    /**
     * Receivers need CATEGORY_DEFAULT in their filter, because every broadcast here adds that
     * category.
     */
    static final String BROADCAST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    static final String BROADCAST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    static final String BROADCAST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    static final String BROADCAST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";

    /**
     * Copy of the last status written by setStatus; broadcastError and the not-loaded broadcast
     * read it, so setStatus must run first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Points to the PlaylistFile of the latest load or save; the main thread reads it in
     * onStartCommand and onDestroy, which is why it is volatile.
     */
    private volatile PlaylistFile store;
    private volatile PlaylistExpander expander;
    /**
     * Set only in onStartCommand on the main thread and read on the worker thread; volatile makes
     * that write visible there.
     */
    private volatile boolean cancelled;

    public Radio1031_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(CLASS_NAME);
    }

    /**
     * Returns the playlist only when the read finished without cancel or error and the file is
     * fresh. Otherwise it returns null and sets STALE, NOT_FOUND or ERROR_LOADING, also for a
     * failed read that threw nothing, or leaves the status unchanged after a cancelled read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        store = new PlaylistFile();
        if (store != null) {
            try {
                // The clock is read before load(), so the time the read takes does not count
                // toward the file's age.
                long currentTimeMillis = System.currentTimeMillis();
                store.load(this, filename);
                // A failed read that threw nothing is recorded here; the next test then skips both
                // the age check and the result.
                if (store.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if ( (!store.isCancelled()) && ! store.isFailed()) {
                    long ageMillis = (currentTimeMillis - store.timestamp);
                    // With maxAgeMillis of one day (86,400,000) and a timestamp 25 hours old, the
                    // age is 90,000,000 ms, which gives STALE. A timestamp in the future gives a
                    // negative age, which is also STALE.
                    if (( maxAgeMillis > 0L) && ((ageMillis < 0L) || (ageMillis > maxAgeMillis)) )
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException catch because FileNotFoundException
                // is a subclass of it; in the other order the code would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Every path ends in exactly one broadcast: SAVED on success, or ERROR on a null playlist, a
     * null or empty filename, or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if ((playlist != null) && (filename != null) && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistFile(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                    // The early return keeps a successful save from falling through to the error
                    // lines below.
                    return;
                } catch (IOException e) { e.printStackTrace(); }
            }
        }
        // Reached for rejected arguments and for a failed save; filename may be null here, and
        // broadcastError then leaves it out.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit() writes synchronously on the calling thread, so the new status is stored before any
     * broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads this.status, so callers set the failure status first; null arguments are left out of
     * the intent.
     */
    private void broadcastError(String filename, String id) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (id != null) errorIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        sendBroadcast(errorIntent);
    }

    // utility methods
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // These helpers read the stored status rather than the instance field, so any
        // ContextWrapper in the app can query it without holding the service.
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(PREF_STATUS)) {
            // The stored string comes only from setStatus's name(), so valueOf gets back the same
            // constant.
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // a running save is left to finish
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;
        // The expander is cancelled whatever the status, unlike the store above.
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one intent at a time, so the branches
        // never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the default is DateUtils.DAY_IN_MILLIS (86,400,000 ms).
                final long maxAge = intent.getLongExtra( EXTRA_MAX_AGE, DateUtils.DAY_IN_MILLIS);

                if ( (filename != null) && ! "".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation wins over any result; a playlist read before the cancel arrived
                    // is dropped and an error is broadcast instead.
                    if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if ((playlist != null)) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(BROADCAST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST, playlist);
                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING, which a read that
                        // reported an error without throwing also gives.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(BROADCAST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                } else {
                    // A null or empty filename is rejected before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The status is set to EXPANDING before the extras are read, so isExpanding
                // reports true for the whole step.
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                Playlist expandedPlaylist = null;
                String playlistId = null;

                if (playlist != null) {
                    playlistId = playlist.getId();

                    // get resource args
                    final int fileNamesArrayResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0);
                    // Each ID must name a string-array resource, because getStringArray is called
                    // with it as given, including the default 0.
                    final int titlesArrayResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0);

                    // get save after expansion arg
                    final String filename = intent.getStringExtra(EXTRA_FILENAME); // may be null
                    // Only an empty name is excluded here; a null filename with SAVE_AFTER true
                    // reaches savePlaylist, which rejects it and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra( EXTRA_SAVE_AFTER, false); // default is don't save

                    // A cancel that arrived before this point skips the build; the status is
                    // already CANCELLED_EXPANDING, which the final else-if checks.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                // load arrays of resource values
                                final String[] filenames = resources.getStringArray(fileNamesArrayResId);
                                final String[] titles = resources.getStringArray(titlesArrayResId);
                                final String[] descriptions = resources.getStringArray(descriptionsArrayResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
                                // The copied fields are set first, then the tracks of the incoming
                                // playlist, then the four resource arrays; how the two setTracks
                                // calls combine is up to PlaylistExpander.
                                expandedPlaylist = expander
                                        .setDescription(playlist.getDescription())
                                        .setImage(playlist.getImage())
                                        .setType(playlist.getType())
                                        .setTracks(playlist.getTracks())
                                        .setTracks(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancel that came in during build() is reported here, even when build()
                    // returned a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent expandedPlaylistIntent = new Intent();
                            expandedPlaylistIntent.setAction(BROADCAST_EXPANDED);
                            expandedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            expandedPlaylistIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                            expandedPlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandedPlaylistIntent);
                        }
                        // The EXPANDED broadcast goes out before the save, so receivers get the
                        // playlist even if the save then fails.
                        if (saveAfterExpanding) this.savePlaylist(expandedPlaylist, filename);
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        // Runs only when no playlist was built and the early cancel branch did not
                        // already report, so one request never sends two errors.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, but only once its arguments pass; bad arguments
                // go straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(intent.getParcelableExtra(EXTRA_PLAYLIST), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action))
            {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // special handling just for cancel request
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
        {
            // request cancellation then stop itself
            cancelled = true;
            // Marks the current store cancelled; the LOAD branch checks this through
            // store.isCancelled() after loadPlaylist returns.
            if (store != null) store.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            // Requests that the service stop; the work already on the worker thread still runs to
            // the next cancel check.
            stopSelf();
        }
        // The cancel intent is still passed on and queued, and it reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
