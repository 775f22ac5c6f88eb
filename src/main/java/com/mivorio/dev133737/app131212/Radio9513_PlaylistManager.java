/*
 * Runs playlist load, expand and save jobs as a queued background service, reports each outcome by
 * broadcast, and keeps the latest job status in private shared preferences. onHandleIntent
 * dispatches on the intent action. Loading reads a file through PlaylistFile and rejects it when
 * it is older than a maximum age. Expanding rebuilds a parcelled playlist through
 * PlaylistExpander, using tracks from four string-array resources, and can save the result
 * afterwards. Saving writes a playlist to a named file. A cancel request is acted on in
 * onStartCommand, which sets flags that the worker checks. The static is* helpers read the stored
 * status from any context.
 */
package com.mivorio.dev133737.app131212;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each start intent is handled one at a time on the IntentService worker thread, while
 * onStartCommand and onDestroy run on the main thread.
 */
public class Radio9513_PlaylistManager extends IntentService {

	public Radio9513_PlaylistManager() {
		super("Radio9513_PlaylistManager");
	}

	/**
	 * The current load or save task. Every loadPlaylist and savePlaylist call replaces it, and
	 * onStartCommand and onDestroy read it from the main thread, hence volatile.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Set by the most recent expand request and kept afterwards, so a later load's cancellation
	 * check also consults it.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Once a cancel request sets it, it stays true for the rest of this instance's life; the load
	 * and expand branches both check it.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status passed to setStatus; broadcastError and the not-loaded
	 * broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Returns a playlist only when the file loads without failure or cancellation and is fresh;
	 * every other path returns null and leaves the reason in status. A cancelled load changes
	 * nothing here, so status stays LOADING. The clock is read before the load starts.
	 */
	private final Playlist loadPlaylist(final String inFilename, long maxAgeMillis) {
		playlistFile = new PlaylistFile();
		Playlist loadedPlaylist = null;

		if (playlistFile != null) {
			try {
				long currentSystemMillis = System.currentTimeMillis();
				playlistFile.load(this, inFilename);
				if (playlistFile.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// Check for stale playlist
					long fileAgeMillis = currentSystemMillis - playlistFile.timestamp;
					// A zero or negative maxAgeMillis turns the check off, and a timestamp in the
					// future gives a negative age that also counts as stale. Example: with the
					// one-day default of 86400000 and a file stamped 90000000 ms earlier, the age
					// exceeds the limit, so status becomes STALE and null is returned.
					if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Writes the playlist to the named file and broadcasts PLAYLIST_SAVED with the filename. A
	 * null playlist, a null or empty name, or an IOException all end in ERROR_SAVING and an error
	 * broadcast carrying the filename, which may be null.
	 */
	private final void savePlaylist(final Playlist inPlaylist, final String inFilename) {
		if (inPlaylist != null && inFilename != null && !"".equals(inFilename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(inPlaylist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, inFilename);
					setStatus(PlaylistStatus.SAVED);
					Intent playlistSavedIntent = new Intent(Radio9513_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedIntent.putExtra(EXTRA_FILENAME, inFilename);
					sendBroadcast(playlistSavedIntent);
					// Returning here keeps the success path from reaching the error status and
					// broadcast below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(inFilename, null);
	}

	/**
	 * Persists the status name under PREFS_KEY_STATUS in a private preferences file named after
	 * BROADCAST_BASE, so readStatus can report it to another component. commit writes
	 * synchronously, so the stored value is current before the caller sends any broadcast.
	 */
	private void setStatus(final PlaylistStatus inStatus) {
		status = inStatus;
		SharedPreferences prefs = getSharedPreferences(BROADCAST_BASE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PREFS_KEY_STATUS, inStatus.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Takes the status from the field rather than a parameter, so callers must call setStatus
	 * first; the filename and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String inFilename, String inPlaylistId) {
		Intent errorIntent = new Intent(Radio9513_PlaylistManager.BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (inFilename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, inFilename);
		}
		if (inPlaylistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, inPlaylistId);
		}
		sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper inContextWrapper) {
		return readStatus(inContextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Counts EXPANDING as loading too.
	 */
	static boolean isLoading(ContextWrapper inContextWrapper) {
		PlaylistStatus taskStatus = readStatus(inContextWrapper);
		return taskStatus == PlaylistStatus.LOADING || taskStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Counts EXPANDING as saving too.
	 */
	static boolean isSaving(ContextWrapper inContextWrapper) {
		PlaylistStatus taskStatus = readStatus(inContextWrapper);
		return taskStatus == PlaylistStatus.SAVING || taskStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN until the first setStatus writes the key; stored values are enum names
	 * written by setStatus, so valueOf maps them back.
	 */
	private static PlaylistStatus readStatus(ContextWrapper inContextWrapper) {
		PlaylistStatus statusValue = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = inContextWrapper.getSharedPreferences(BROADCAST_BASE, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
			statusValue = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return statusValue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A save in progress is left running; any other pending or running file task is marked
	 * cancelled, and a pending or running expander is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Each branch sets an in-progress status first, so the static is* helpers see it while the
	 * work runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		int handlerIntent = 0;
		String filename = "";
		long maxAgeMillis = 0;
		Playlist playlist = null;

		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Uses the one-day default when the intent carries no max-age extra.
				maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
				// A missing or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation wins even when a playlist came back: it is reported as
					// CANCELLED_LOADING and no loaded broadcast is sent.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent playlistLoadedIntent = new Intent(BROADCAST_PLAYLIST_LOADED);
								playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								playlistLoadedIntent.putExtra(EXTRA_PLAYLIST, playlist);
								playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(playlistLoadedIntent);
							}
						} else {
							Intent playlistNotLoadedIntent = new Intent(BROADCAST_PLAYLIST_NOT_LOADED);
							playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason: STALE, NOT_FOUND or ERROR_LOADING, which a
							// file that reported an error also gives.
							playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(playlistNotLoadedIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Without a parcelled playlist, the branch reports ERROR_EXPANDING with neither
				// filename nor id.
				playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (playlist != null) {
					// Kept so cancellation and error broadcasts can still name the playlist after
					// the local variable is replaced or cleared.
					String defaultPlaylistId = playlist.getId();
					// Each id defaults to 0 when absent and must name a string-array resource,
					// because getStringArray throws Resources.NotFoundException otherwise.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// 1 means save after expanding. A null filename still yields 1 when the flag
					// is set, since only the empty string is excluded; savePlaylist then rejects
					// it with ERROR_SAVING.
					handlerIntent = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ? 1 : 0;
				
					// A cancel that arrived before this point skips expansion; the status set here
					// stops the final else-if from also reporting ERROR_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								// The four arrays go to setTracks together; the builder also
								// copies description, type, flags and group from the incoming
								// playlist, and build yields the expanded playlist.
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist = expander.setDescription(playlist.getDescription())
										.setType(playlist.getType())
										.setFlags(playlist.getFlags())
										.setGroup(playlist.getGroup())
										.setTracks(files, titles, descriptions, trackTypes)
										.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// Checked after build, so a cancel during expansion discards the built
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, defaultPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
		
						if (playlist != null) {
							Intent playlistExpandedIntent = new Intent(BROADCAST_PLAYLIST_EXPANDED);
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							playlistExpandedIntent.putExtra(EXTRA_PLAYLIST, playlist);
							playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
				
							sendBroadcast(playlistExpandedIntent);
						}
			
						// The expanded broadcast goes out before saving, and saving then replaces
						// EXPANDED with SAVING and then SAVED or ERROR_SAVING.
						if (handlerIntent == 1) {
							savePlaylist(playlist, filename);
						}
					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, defaultPlaylistId);
					}	
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set here as well as in savePlaylist, so a request with a null playlist or name
				// still passes through SAVING before ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread for every start request before the intent is queued, so a cancel can
	 * reach a job already running on the worker thread. The cancel intent is still passed to super
	 * and queued, and onHandleIntent then ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				
				// stopSelf without a start id requests a stop even while other start requests are
				// still queued.
				this.stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Prefix for actions and broadcasts, and also the name of the preferences file that holds the
	 * status.
	 */
	private static final String BROADCAST_BASE = "com.mivorio.dev133737.app131212.Radio9513.PlaylistManager";
	private static final String ACTION_LOAD = BROADCAST_BASE + ".action.LOAD";
	private static final String ACTION_EXPAND = BROADCAST_BASE + ".action.EXPAND";
	private static final String ACTION_SAVE = BROADCAST_BASE + ".action.SAVE";
	private static final String ACTION_CANCEL = BROADCAST_BASE + ".action.CANCEL";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_BASE + ".broadcast.ERROR";

	/**
	 * Extra keys use this prefix, not BROADCAST_BASE.
	 */
	private static final String EXTRA_BASE = "com.mivorio.dev133737.app131212.PlaylistManager";
	private static final String EXTRA_FILENAME = EXTRA_BASE + ".extra.FILENAME";
	private static final String EXTRA_STATUS = EXTRA_BASE + ".extra.STATUS";
	private static final String EXTRA_PLAYLIST = EXTRA_BASE + ".extra.PLAYLIST";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";
	/**
	 * Boolean extra, acted on only together with a filename other than the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING";

	// One day
	private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

	private static final String PREFS_KEY_STATUS = "STATUS";
}
