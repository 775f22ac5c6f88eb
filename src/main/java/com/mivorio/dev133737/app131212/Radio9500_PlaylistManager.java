/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * branching on the intent action and replying only by broadcasts such as PLAYLIST_LOADED,
 * PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR. Each step records a
 * PlaylistStatus in a volatile field, read by broadcastError and onDestroy, and in private
 * SharedPreferences, read by the static is...() checks from other components. A CANCEL intent is
 * intercepted in onStartCommand on the main thread before queuing, so it can set the cancelled
 * flag and cancel the current PlaylistFile or PlaylistExpander mid-request. LOAD compares the
 * file's timestamp with a maximum age, and EXPAND can chain into saving the playlist it built.
 */
package com.mivorio.dev133737.app131212;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio9500_PlaylistManager extends IntentService {

	/**
	 * LOAD's default maximum age: 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; it fits in an int
	 * and widens to long in getLongExtra.
	 */
	private static final int MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;
	
    /**
     * Set only by CANCEL in onStartCommand and never cleared here, so a later LOAD or EXPAND with
     * valid input in the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Last value given to setStatus; the worker thread reads it for broadcast extras and the main
     * thread for onDestroy, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Current file task, replaced by each load or save; the main thread may mark it CANCELLED
     * while the worker is using it.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Expander from the latest EXPAND; it stays set afterwards, so later LOAD cancel checks and
     * CANCEL still see it.
     */
    private volatile PlaylistExpander playlistExpander;

    public Radio9500_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio9500_PlaylistManager");
    }

    /**
     * Returns the playlist only if the file loads, is neither cancelled nor failed, and is no
     * older than maxAge; otherwise null. A failed load without an exception sets ERROR_LOADING, and
     * a cancelled one leaves the status unchanged.
     */
    private Playlist loadPlaylist(final String filename, long maxAge) {

    	Playlist playlist = null;
        long now, created;
        
        playlistFile = new PlaylistFile();
        if (playlistFile == null) {
        	return null;
        }
        try {
        	// Reading now before load measures age from the start of loading; e.g. a timestamp
        	// 3,600,000 ms earlier gives created 3,600,000, FRESH under the default 86,400,000.
        	now = System.currentTimeMillis();
        	playlistFile.load(this, filename);  // load playlist
        	if (playlistFile.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        	if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
	            // check if the playlist might be stale
	            created = now - playlistFile.timestamp;
	                    // maxAge of zero or less disables the age check; otherwise a negative
	                    // created (timestamp after now) or one above maxAge, e.g. 90,000,000
	                    // against 86,400,000, is STALE.
	                    if (maxAge <= 0
	                    		|| (created >= 0L && created <= maxAge)) {
	            	// Only a fresh file is turned into a Playlist, so a stale one that loaded
	            	// still returns null.
	            	playlist = playlistFile.getPlaylist(this);
	            	setStatus(PlaylistStatus.FRESH);
	            } else {
	            	setStatus(PlaylistStatus.STALE);
	            }
        	}
        } catch (FileNotFoundException fnfe) {
        	// Has to precede the IOException catch, its supertype; swapped, this branch would be
        	// unreachable and Java rejects it.
        	setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
        	ioe.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        return playlist;
    }

    /**
     * Saves through a new PlaylistFile and reports by broadcast: PLAYLIST_SAVED with the filename
     * on success, or ERROR with ERROR_SAVING for a missing argument or an IOException from save; a
     * null filename is omitted from the error.
     */
    private void savePlaylist(final Playlist playlist, final String playlistFilename) {
        Intent broadcastIntent;

        if (playlist == null
                || playlistFilename == null
                || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }

        // Set again because EXPAND calls this after EXPANDED; while SAVING holds, onDestroy leaves
        // the save task alone.
        setStatus(PlaylistStatus.SAVING);

        // Replaces playlistFile, so a later CANCEL or onDestroy acts on this save task instead of
        // an earlier load.
        playlistFile = new PlaylistFile(playlist);
        if (playlistFile == null) {
        	return;
        }
        try {
        	playlistFile.save(this, playlistFilename);
        	setStatus(PlaylistStatus.SAVED);

            // broadcast an intent that the playlist has been saved
            broadcastIntent = new Intent();
            broadcastIntent.setAction("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", playlistFilename);
            sendBroadcast(broadcastIntent);
            // Returning skips the shared error report below, which only IOException reaches.
            return;
        } catch (IOException e) {
			e.printStackTrace();
		}

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }

    /**
     * Updates the field, then persists the enum name under STATUS with a synchronous commit on the
     * calling thread. Callers set the status before broadcastError because the broadcast reads
     * this field.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        // save current status
        this.status = newStatus;

        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        // Must match the preferences name and key in getStatus, or the static status checks read
        // nothing.
        preferences = getSharedPreferences("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        editor = preferences.edit();
        if (editor == null) {
            return;
        }
        editor.putString("STATUS", newStatus.name());
        editor.commit();
    }

    /**
     * Sends ERROR with the status field as STATUS, adding FILENAME and PLAYLIST_ID only when
     * non-null, so receivers must treat both as optional.
     */
    private void broadcastError(final String playlistFilename, final String playlistID) {
        Intent broadcastIntent;

        broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS", status.name());
        if (playlistFilename != null) {
            broadcastIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", playlistFilename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the persisted status, so any component with a ContextWrapper can ask without holding
     * this service.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * True only for LOADING or EXPANDING; finished, failed, cancelled or never-stored (UNKNOWN)
     * states give false.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Gives UNKNOWN when the preferences are missing or lack a STATUS key. The string was written
     * with name() in setStatus, so valueOf maps it back; one that names no PlaylistStatus constant
     * would make valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences;
        String status;

        preferences = contextWrapper.getSharedPreferences("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager", Context.MODE_PRIVATE);
        if ((preferences != null)
                && preferences.contains("STATUS")) {
            status = preferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(status);
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread when the service stops, e.g. after stopSelf from CANCEL. The file
     * task is marked cancelled only when the status is not SAVING, leaving a pending or running
     * save alone; an active expander is cancelled with cancel().
     */
    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING)
        		&& (playlistFile != null)
        		&& (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if ((playlistExpander != null)
        		&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
        	playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time; a null or unknown action does
     * nothing. Each branch first sets LOADING, EXPANDING or SAVING so the static checks see the
     * work while it runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action, playlistFilename, playlistID;
        boolean savePlaylistAfterExpanding = false;
        Resources resources;
        Playlist playlist = null;
        int filesID, titlesID, descriptionsID, trackTypesID;
        String[] filenames, titles, descriptions, trackTypes;
        Intent broadcastIntent;
        long maxAge;

        if (intent == null) {
            return;
        }

        action = intent.getAction();

        if ("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            // get playlist filename from intent extra
            playlistFilename = intent.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME");

            // get max file age from intent extra
            maxAge = intent.getLongExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    (MILLISECS_PER_DAY));

            // load the playlist
            if (playlistFilename == null
                    || "".equals(playlistFilename)) {
                // An empty or missing filename fails before touching any file; FILENAME appears in
                // the ERROR broadcast only for the empty string, as null is skipped.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFilename, null);
            } else {
                // Success needs all three cancel signals clear: the flag, the file task and the
                // expander; any one set yields CANCELLED_LOADING even with a playlist in hand.
                playlist = loadPlaylist(playlistFilename, maxAge);

                // if we complete successfully
                if (!cancelled
                        && (playlistFile == null || !playlistFile.isCancelled())
                        && (playlistExpander == null || !playlistExpander.isCancelled())) {
                    // A null playlist without cancellation means stale, missing or unreadable.
                    if (playlist != null) {
                        // broadcast that the playlist has been loaded successfully
                        if (playlist != null) {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Playlist is stored as a Parcelable extra, the same form EXPAND and
                            // SAVE read with getParcelableExtra.
                            broadcastIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist);
                            broadcastIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", playlistFilename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // broadcast that the playlist has not been loaded successfully
                        broadcastIntent = new Intent();
                        // STATUS here is what loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING,
                        // which a file task that failed without an exception also gives.
                        broadcastIntent.setAction("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", playlistFilename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // loading was cancelled
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // Any loaded result is discarded and only the CANCELLED_LOADING error goes
                    // out.
                    broadcastError(playlistFilename, null);
                }
            }

        } else if ("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // get playlist from intent extra
            playlist = intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
            // Without a Playlist extra, EXPAND ends with ERROR_EXPANDING and an ERROR broadcast
            // carrying neither filename nor ID.
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else {
                // get resource IDs of the arrays to be expanded from intent extras
                playlistID = playlist.getId();
                // playlistID is taken first because playlist may become null below while the error
                // broadcasts still need the ID. Missing resource extras default to 0 and go to
                // getStringArray as is.
                filesID = intent.getIntExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILES_RES_ID", 0);
                titlesID = intent.getIntExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TITLES_RES_ID", 0);
                descriptionsID = intent.getIntExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                trackTypesID = intent.getIntExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                // get the filename to save to after expanding
                playlistFilename = intent.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME");
                // "".equals(null) is false, so a null filename passes; with the flag set,
                // savePlaylist then rejects it with ERROR_SAVING after EXPANDED.
                savePlaylistAfterExpanding = (!"".equals(playlistFilename)
                        && intent.getBooleanExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                // expand the playlist
                if (cancelled) {
                	// A CANCEL that arrived earlier skips expansion; nulling playlist blocks the
                	// success branch, and CANCELLED_EXPANDING blocks a second error broadcast.
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    playlist = null;
                } else {
                    if (playlist == null) {
                        playlist = null;
                    } else {
                        resources = getResources();
                        if (resources == null) {
                            playlist = null;
                        } else {

                            // create the expander for this playlist
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (playlistExpander == null) {
                                playlist = null;
                            } else {

                                // expand IDs to filenames, titles, descriptions and track types
                                filenames = resources.getStringArray(filesID);
                                titles = resources.getStringArray(titlesID);
                                descriptions = resources.getStringArray(descriptionsID);
                                trackTypes = resources.getStringArray(trackTypesID);
                                playlist = playlistExpander
                                		.setDescription(playlist.getDescription())
                                		.setUrl(playlist.getUrl())
                                		.setImage(playlist.getImage())
                                		.setFlags(playlist.getFlags())
                                		.setTracks(filenames, titles, descriptions, trackTypes)
                                		.build();
                            }
                        }
                    }
                }

                // check whether expanding was cancelled
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                	// A cancel that reached the expander during build() overrides any playlist it
                	// returned.
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                } else if (playlist != null) {
                    // broadcast playlist expanded successfully
                	setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist);
                        broadcastIntent.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(broadcastIntent);
                    }
                    // if it has been requested to save the playlist after it is expanded
                    if (savePlaylistAfterExpanding) {
                        // Runs after EXPANDED is broadcast, so receivers see the expanded playlist
                        // before the save result; status then goes to SAVING and on to SAVED or
                        // ERROR_SAVING.
                        savePlaylist(playlist, playlistFilename);
                    }
                } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                	// Skipped once the early cancel check set CANCELLED_EXPANDING, so that case
                	// sends a single ERROR; this branch covers getResources() or build() returning
                	// null.
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            }

        } else if ("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.action.SAVE".equals(action)) {
            // SAVING is set before reading extras so status checks see the save immediately;
            // savePlaylist deals with a null playlist or filename.
            setStatus(PlaylistStatus.SAVING);
            // get playlist from Intent extra
            playlist = intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
            playlistFilename = intent.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME");
            // save the playlist
            savePlaylist(playlist, playlistFilename);

        } else if ("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.action.CANCEL".equals(action)) {
            // CANCEL gets here only after onStartCommand acted on it, since IntentService still
            // queues it; returning leaves the status as it is.
            return; // do nothing - handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread for each start request before IntentService queues it, which lets
     * CANCEL take effect while onHandleIntent is busy with an earlier intent.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        String action;

        if (intent != null) {
            action = intent.getAction();
            if ("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                // Marks the current file task, load or save alike; unlike onDestroy, a save in
                // progress is not exempt.
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                	playlistExpander.cancel();
                }
                // stopSelf() with no start ID asks to stop the service regardless of queued
                // intents, which leads to onDestroy.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed to IntentService to be queued for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
