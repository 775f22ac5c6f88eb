/*
 * Runs an Android service that keeps a map of cached audio entries, starts separate services to
 * download files and to save or load that map, and sends their results on as broadcasts. Requests
 * come in as onStartCommand intents or through the binder and pass through download,
 * deleteCachedFile, requestLoad and the save and load starters. Results come back as broadcasts
 * handled by three receivers registered in onCreate, and those receivers update this class's
 * package-private fields. A repeated save or load request for the file already pending is dropped,
 * and queuedLoadFileName holds a load that waits for a save to finish. The CacheManager methods
 * forward to the current map and return empty defaults once it is null.
 */
package com.mivorio.dev133737.app131212;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheManager {
	final private Handler handler = new Handler();
	
	CacheStateListener listener;
	/**
	 * This field is replaced when a load arrives and set to null in onDestroy, which is why every
	 * delegating method checks it.
	 */
	CacheManager cache = new AudioCacheMap();
	
	boolean saving;
	/**
	 * An empty string means no save is awaited. The saver receiver compares incoming file names
	 * against this value.
	 */
	String pendingSaveFileName;
	boolean loading;
	String pendingLoadFileName;
	/**
	 * Holds the name of the file the current map was loaded from, or is empty before any load
	 * succeeds. requestLoad uses it to decide whether the current map must be saved first.
	 */
	String loadedFileName = "";
	/**
	 * Holds a file to load once the running save reports back. An empty string means nothing is
	 * queued.
	 */
	String queuedLoadFileName = "";
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	
	@Override
	public final void addListener(CacheStateListener listener) {
		// Only one listener is kept, and each call replaces the previous one.
		this.listener = listener;
	}
	
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From TIRAMISU on, the three-argument form exists, and RECEIVER_NOT_EXPORTED stops other
		// apps from delivering to these receivers. Older releases offer only the two-argument
		// form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}
	
	
	@Override
	public void onCreate() {
		// The field initializer already creates a map. This also covers a map that is null or is
		// the shared EMPTY instance.
		if(this.cache == null || this.cache == AudioCacheMap.EMPTY) {
			this.cache = new AudioCacheMap();
		}
		
		this.cache.addListener(new CacheServiceListener(this));

		//create receiver for file downloads
		if(downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev133737.app131212.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev133737.app131212.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev133737.app131212.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev133737.app131212.FileDownloader.broadcast.ERROR");
			// An intent filter matches only if every category of an incoming intent is in the
			// filter, so broadcasts that carry CATEGORY_DEFAULT still match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			//create and register receiver
			this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if(this.downloaderReceiver != null) {
				registerAppReceiver(this.downloaderReceiver, filter);
			}
		}
		
		//create receiver for cache saves
		if(saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev133737.app131212.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev133737.app131212.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev133737.app131212.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if(this.saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				this.saving = false;
				this.pendingSaveFileName = "";
			}
		}
		
		//create receiver for cache loads
		if(loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev133737.app131212.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev133737.app131212.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev133737.app131212.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if(this.loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				this.loading = false;
				this.pendingLoadFileName = "";
			}
		}
	}


	@Override
	public void onDestroy() {
		//unregister receivers
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		//unregister save receiver
		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			this.saving = false;
			this.pendingSaveFileName = "";
		}
		
		//unregister load receiver
		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			this.loading = false;
			this.pendingLoadFileName = "";
		}
		
		// This save starts after the save receiver is unregistered, so its result is not handled
		// here. It must run before cache is set to null, because startSave refuses a null map and
		// parcels the current one.
		startSave(this.loadedFileName);
		if(cache != null) {
			// The service listener is detached before the map is dropped.
			cache.addListener(null);
		}
		cache = null;
	}
	

	private void startSave(String fileName) {
		// A save is skipped when the name is empty, when there is no map, or when the same file is
		// already being saved. Otherwise pendingSaveFileName is set before the saver starts, so
		// the receiver can match its result.
		if(fileName != null 
				&& fileName.length() > 0 
				&& cache != null
				&& !fileName.equals(this.pendingSaveFileName)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);
			// The cast needs the map to be an AudioCacheMap, which both assignments of cache in
			// onCreate and in the loader receiver provide.
			intent.putExtra("com.mivorio.dev133737.app131212.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
			intent.putExtra("com.mivorio.dev133737.app131212.extra.FILENAME", fileName);
			this.saving = true;
			this.pendingSaveFileName = fileName;
			this.startService(intent);
		}
	}

	/**
	 * This method is package-private so the saver receiver can start a queued load. It uses the
	 * same guards as startSave, with pendingLoadFileName instead.
	 */
	final void startLoad(String fileName) {
		if(fileName != null 
				&& fileName.length() > 0 
				&& cache != null
				&& !fileName.equals(this.pendingLoadFileName)) {
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.mivorio.dev133737.app131212.extra.FILENAME", fileName);
			this.loading = true;
			this.pendingLoadFileName = fileName;
			this.startService(intent);
			// Emptying the queue when this file was queued keeps the saver receiver from loading
			// it a second time.
			if(fileName.equals(queuedLoadFileName)) {
				queuedLoadFileName = "";
			}
		}
	}
	

	/**
	 * There are three cases. If nothing is loaded, the file loads at once. If a different file is
	 * loaded, the new name is queued and the current map is saved, and the saver receiver later
	 * starts the load. If the same file is loaded, any queued name is cleared. If nothing is
	 * loaded yet but another load is pending, startLoad replaces the pending name, and the loader
	 * receiver then ignores the earlier file's result.
	 */
	public final void requestLoad(String fileName) {
		if(fileName != null && fileName.length() > 0) {
			//cache has already been loaded. check if it has changed
			if(this.loadedFileName != null && this.loadedFileName.length() != 0) {
				//it's a different cache than we have. 
				//save the cache we have so we can load the other one
				if(!fileName.equals(this.loadedFileName)) {
					// The name is queued before startSave. If startSave refuses because that file
					// is already being saved, the earlier save's result still picks up the queue.
					this.queuedLoadFileName = fileName;
					this.startSave(this.loadedFileName);
				}
				else {
					//we are already on it
					this.queuedLoadFileName = "";
				}
			}
			else {
				this.startLoad(fileName);
			}
		}
	}

	public final void cancelDownload(String uri) {
		if(cache != null && uri != null && uri.length() > 0) {
			//look up the state
			CacheState state = cache.getState(uri); 
			
			//actually in progress? ask download service to cancel
			if(state == CacheState.DOWNLOADING) {
				Intent intent = new Intent("com.mivorio.dev133737.app131212.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
				intent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", uri);
				this.startService(intent);
			}
		}
	}	
	
	/**
	 * The return value only tells whether the request passed the checks. It is also true when the
	 * stored path is empty and nothing is done, and when deletion has only been started in the
	 * background.
	 */
	public final boolean deleteCachedFile(String uri) {
		boolean bRet = true;
		if(cache == null
				|| uri == null
				|| uri.length() <= 0
				|| !FileUtils.isExternalStorageWritable()
				|| !cache.isFileStored(uri)) {
			bRet = false;
		}
		else {
			String sPath = cache.getPath(uri);
			if(sPath != null && sPath.length() > 0) {
				if(new File(sPath).exists()) {
					// Deletion runs as a background task, and the uri and path are handed to a
					// DeleteFileCallback built on this service.
					DeleteFileTask task = new DeleteFileTask(new DeleteFileCallback(this, uri, sPath));
					task.execute(sPath);
				}
				else {
					// When the file is already gone, the entry is reset at once to not cached and
					// READY.
					cache.setCached(uri, false);
					cache.setState(uri, CacheState.READY);
				}
			}
		}
		return bRet;
	}
	
	/**
	 * Returns false for a missing map, an empty uri, or storage that cannot be written. Otherwise
	 * it either reports the file as already cached or queues a download. Example: with bForce
	 * false and a stored path whose file exists, the state becomes READY and ALREADY_IN_CACHE is
	 * broadcast, with no download.
	 */
	public final boolean download(String uri, boolean bForce, boolean bAutoPlay) {
		boolean bRet = true;
		if(cache == null
				|| uri == null
				|| uri.length() <= 0) {
			bRet = false;
		}
		//check to see if already in cache
		else if(!bForce && cache.isFileStored(uri)) {
			String sPath = cache.getPath(uri);
			if(new File(sPath).exists()) {
				cache.setState(uri, CacheState.READY);
				
				//broadcast that we're already in cache
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev133737.app131212.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", uri);
				intent.putExtra("com.mivorio.dev133737.app131212.extra.TO_PATH", sPath);
				intent.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", bAutoPlay);
				sendBroadcast(intent);
			}
			else {
				//go download
				bRet = download(uri, true, bAutoPlay);
			}
		}
		else if(!FileUtils.isExternalStorageWritable()) {
			bRet = false;
		}
		else {
			// The state is set to QUEUED before the downloader starts, and its DOWNLOADING
			// broadcast moves the state on later.
			cache.setState(uri, CacheState.QUEUED);
			
			//start download
			new File(cache.getCacheDirectory()).mkdirs();
			String sPath = AudioCacheMap.fileFor(uri);
			// The derived path is stored in the map first and then read back through getPath for
			// TO_PATH.
			cache.putPath(uri, sPath);
			
			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", uri);
			intent.putExtra("com.mivorio.dev133737.app131212.extra.TO_PATH", cache.getPath(uri));
			intent.putExtra("com.mivorio.dev133737.app131212.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", bAutoPlay);
			intent.putExtra("com.mivorio.dev133737.app131212.extra.OVERWRITE", false);
			
			ArrayList<String> list = new ArrayList<String>();
			list.add("text/html");
			intent.putStringArrayListExtra("com.mivorio.dev133737.app131212.extra.UNACCEPTABLE_MIME_TYPES", list);
			this.startService(intent);
		}
		return bRet;
	}
	
	final void broadcastDownloaded(String uri, String path, boolean bAutoPlay) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev133737.app131212.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.TO_PATH", path);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", bAutoPlay);
		sendBroadcast(intent);
	}
	
	/**
	 * ERROR is shared with broadcastErrorMessage and broadcastFileError. Receivers can tell the
	 * three apart only by their extras, and here FILE is an empty string.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev133737.app131212.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	final void broadcastStatusChange(String uri, CacheState state) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev133737.app131212.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// state must not be null, because name() is called on it.
		intent.putExtra("com.mivorio.dev133737.app131212.extra.STATUS", state.name());
		intent.putExtra("com.mivorio.dev133737.app131212.extra.FILE", uri);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev133737.app131212.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.TO_PATH", path);
		sendBroadcast(intent);
	}
	
	final void broadcastDeleted(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev133737.app131212.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.TO_PATH", path);
		sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String file, String message) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev133737.app131212.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	final void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev133737.app131212.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev133737.app131212.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev133737.app131212.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}
	
	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev133737.app131212.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev133737.app131212.extra.FILE", file);
		sendBroadcast(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Every start intent must carry an action, because equals is called on it directly.
		final String action = intent.getAction();
		if (action.equals("com.mivorio.dev133737.app131212.AudioCache.action.START")) {
		}
		else if(action.equals("com.mivorio.dev133737.app131212.AudioCache.action.SAVE_CACHE")) {
			String sFile = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FILENAME");
			if(sFile == null || sFile.length() == 0) {
				// When no name is given, save and load fall back to the same default file name.
				sFile = "com.mivorio.dev133737.app131212_cache.dat";
			}
			startSave(sFile);
		}
		else if(action.equals("com.mivorio.dev133737.app131212.AudioCache.action.LOAD_CACHE")) {
			String sFile = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FILENAME");
			if(sFile == null || sFile.length() == 0) {
				sFile = "com.mivorio.dev133737.app131212_cache.dat";
			}
			startLoad(sFile);
		}
		else if (action.equals("com.mivorio.dev133737.app131212.AudioCache.action.SET_ITEM")) {
		}
		else if (action.equals("com.mivorio.dev133737.app131212.AudioCache.action.DOWNLOAD")) {
			String sFromURL = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FROM_URI");
			// The OVERWRITE extra becomes download's bForce argument.
			boolean bOverwrite = intent.getBooleanExtra("com.mivorio.dev133737.app131212.extra.OVERWRITE", false);
			boolean bAutoPlay = intent.getBooleanExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", false);
			this.download(sFromURL, bOverwrite, bAutoPlay);
		}
		else if (action.equals("com.mivorio.dev133737.app131212.AudioCache.action.DELETE")) {
			String sFromURL = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FROM_URI");
			this.deleteCachedFile(sFromURL);
		}

		// With START_NOT_STICKY, the system does not recreate the service after its process is
		// killed unless a new start request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, not onBind, when clients bind again.
		return true;
	}

	@Override
	public final CacheItem getItem(String uri) {
		// This and the methods below return empty values or do nothing once onDestroy has set
		// cache to null.
		return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}

	@Override
	public final String getCacheDirectory() {
		return cache != null ? cache.getCacheDirectory() : "";
	}

	@Override
	public final void setCached(String uri, boolean value) {
		if(cache != null) {
			cache.setCached(uri, value);
		}
	}

	@Override
	public final void setState(String uri, CacheState value) {
		if(cache != null) {
			cache.setState(uri, value);
		}
	}

	@Override
	public final void putPath(String uri, String value) {
		if(cache != null) {
			cache.putPath(uri, value);
		}
	}

	@Override
	public final boolean isFileStored(String uri) {
		return cache != null ? cache.isFileStored(uri) : false;
	}

	@Override
	public final boolean isCached(String uri) {
		return cache != null ? cache.isCached(uri) : false;
	}

	@Override
	public final CacheState getState(String uri) {
		return cache != null ? cache.getState(uri) : CacheState.NONE;
	}

	@Override
	public final String getPath(String uri) {
		return cache != null ? cache.getPath(uri) : "";
	}

	@Override
	public final String getTitle(String uri) {
		return cache != null ? cache.getTitle(uri) : "";
	}

	@Override
	public final String getArtist(String uri) {
		return cache != null ? cache.getArtist(uri) : "";
	}

	@Override
	public final void setProgress(String uri, int progress) {
		if(cache != null) {
			cache.setProgress(uri, progress);
		}
	}

	@Override
	public final void setProgress(String uri, int progress, CacheState state) {
		if(cache != null) {
			cache.setProgress(uri, progress, state);
		}
	}
}
