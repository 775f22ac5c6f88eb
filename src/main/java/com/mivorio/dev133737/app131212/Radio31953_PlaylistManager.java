package com.mivorio.dev133737.app131212;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio31953_PlaylistManager extends IntentService {

	/**
	 * All four fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistFile storage;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;
	
	public Radio31953_PlaylistManager() {
		super("Radio31953_PlaylistManager");
		// Only the field is set here. The stored status keeps the last value written by an earlier
		// instance until the first setStatus call.
		this.status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Checks the age of the stored playlist
	 * and attempts to load the playlist if it is fresh.
	 *
	 * @param filename the playlist filename to check
	 * @param maxAge the maximum age in milliseconds
	 * @return the playlist loaded or null if it does not meet the maxAge criteria or could not be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		// This stays null for a stale, missing, failed, cancelled or unreadable file. The caller
		// tells these cases apart by the status set here.
		Playlist playlist = null;
		this.storage = new PlaylistFile();
		if (this.storage != null) {
			try {
				long now = System.currentTimeMillis();
				//if there is no file this will throw a FileNotFoundException
				this.storage.load(this, filename);
				if (storage.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (!storage.isCancelled() && !storage.isFailed()) {
					// The time is taken before open, so the age does not include the time spent
					// opening. Example: with maxAge 86400000 (24 hours), a file stamped 25 hours
					// earlier has age 90000000 and is stale.
					long age = now - this.storage.timestamp;
					// A maxAge of zero or less turns the age check off. A timestamp later than now
					// gives a negative age and counts as stale.
					if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
						//file is fresh
						playlist = this.storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						//file is stale
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException ffe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Saves the playlist provided to the name specified and notifies other processes.
	 *
	 * @param playlist the playlist to save
	 * @param filename the name to save the playlist as
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips saving and falls through to
		// ERROR_SAVING with an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			// The status is set before the file task exists, so onDestroy does not cancel the
			// save.
			setStatus(PlaylistStatus.SAVING);
			this.storage = new PlaylistFile(playlist);
			if (this.storage == null) {
				return;
			}
			try {
				this.storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				//notify that we saved the file
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		//we can only reach this point on an error
		//so update the status and send an error broadcast
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}
	
	/**
	 * Updates the status of the service.
	 *
	 * @param status the status of the service
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// This must match the name used in getStatus. Each manager class uses its own preferences
		// file, so their statuses do not mix.
		String prefsName = "com.mivorio.dev133737.app131212.Radio31953.PlaylistManager";
		SharedPreferences prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The status is persisted, not only kept in the field, so the static checks can
				// read it from other components. commit writes synchronously, so the value is
				// stored before the next step starts.
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends an error broadcast indicating the reason it could not finish the task.
	 * @param filename the name of the playlist file
	 * @param playlistId the playlist id
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries the status set just before the call, telling receivers which step failed.
		broadcast.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			broadcast.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.sendBroadcast(broadcast);
	}

	
	/**
	 * Checks if this service is expanding a playlist.
	 * @param context the context to check from
	 * @return true if the service is expanding, false otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		// These checks read the persisted status, so they work without a running service. They can
		// report the last status of a run that has already ended.
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Checks if this service is loading or expanding
	 * the playlist.
	 * @param context the context to check from
	 * @return true if the service is loading or expanding, false otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Checks if this service is saving or expanding
	 * the playlist.
	 * @param context the context to check from
	 * @return true if the service is saving or expanding, false otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Reads the status of the service based on the context provided.
	 * @param context the context
	 * @return the status of the service or unknown if the current status is unavailable
	 */
	private static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		String prefsName = "com.mivorio.dev133737.app131212.Radio31953.PlaylistManager";
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// The stored name must match a PlaylistStatus constant, because valueOf throws
			// IllegalArgumentException for any other string. Renaming a constant breaks reading a
			// value stored under the old name.
			result = PlaylistStatus.valueOf(name);
		}
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		//stop anything that is running
		if (this.status != PlaylistStatus.SAVING) {
			//allow saving to finish even if we cancel everything else
			if (this.storage != null && (this.storage.isPending() || this.storage.isRunning())) {
				// This is skipped while SAVING so a save in progress can finish; the expander
				// below is always cancelled.
				this.storage.state = TaskState.CANCELLED;
			}
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME");
				// The default is 86400000 ms, which is 24 hours.
				long maxAge = intent.getLongExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a cancel reports
					// CANCELLED_LOADING even when a playlist was read.
					if (this.cancelled || (this.storage != null && this.storage.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else if (playlist != null) {
						//notify anyone who cares that we loaded the playlist
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", playlist);
							broadcast.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					} else {
						//notify anyone who cares that the playlist could not be loaded
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS", this.status.name());
						broadcast.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if ("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist pl = intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
				Playlist expanded = null;
				if (pl != null) {
					String playlistId = pl.getId();
					// A missing id defaults to 0, and getStringArray throws
					// Resources.NotFoundException for an id that does not exist. All four resource
					// extras are therefore required.
					int filesRes = intent.getIntExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILES_RES_ID", 0);
					int namesRes = intent.getIntExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descrRes = intent.getIntExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesRes = intent.getIntExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME");
					// A null filename still makes save true when saving is requested. savePlaylist
					// then rejects it and reports ERROR_SAVING.
					boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, pl.getId());
						expanded = null;
					} else if (pl != null) {
						Resources res = getResources();
						if (res != null) {
							this.expander = new PlaylistExpander(pl.getId(), pl.getTitle());
							if (this.expander != null) {
								//initialize the builder with data to help expand the playlist
								String[] files = res.getStringArray(filesRes);
								String[] names = res.getStringArray(namesRes);
								String[] descr = res.getStringArray(descrRes);
								String[] types = res.getStringArray(typesRes);
								expanded = this.expander.setDescription(pl.getDescription()).setImage(pl.getImage()).setTracks(pl.getTracks())
										.setUrl(pl.getUrl()).setTracks(files, names, descr, types).build();
							}
						}
					}
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null ) {
							//let others know we finished expanding the playlist
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST", expanded);
							broadcast.putExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
							sendBroadcast(broadcast);
						}
						// The EXPANDED broadcast goes out first, so listeners get the expanded
						// playlist even if saving fails.
						if (save) {
							savePlaylist(expanded, filename);
						}
					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						//the playlist could not be expanded
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if ("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.action.SAVE".equals(action)) {
				// The status is set before savePlaylist, so an early onDestroy leaves the save
				// alone.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.action.CANCEL".equals(action)) {
				//cancel requests are handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//short-circuit the command if it is a cancel request
		//onDestroy will do the rest of the work.
		if (intent != null && "com.mivorio.dev133737.app131212.Radio31953.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// This flag is set here on the main thread and read by the worker thread. Once true it
			// stays true for this instance, so any LOAD or EXPAND this instance handles afterwards
			// reports cancellation.
			this.cancelled = true;
			//stop anything that is running
			if (this.storage != null) {
				this.storage.state = TaskState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			// Stopping the service leads to onDestroy, which cancels again but leaves a save in
			// progress running.
			stopSelf();
		}
		//continue with the command
		return super.onStartCommand(intent, flags, startId);
	}
}
