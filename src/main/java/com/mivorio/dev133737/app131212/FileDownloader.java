/*
 * Downloads a URI to a file on IntentService's worker thread, one queued intent at a time. Each
 * stage is reported as a broadcast carrying the FROM_URI extra: DOWNLOADING when a transfer
 * starts, DOWNLOADED with the final path, ERROR with a message, or CANCELLED. onHandleIntent reads
 * the extras and calls downloadFile, which opens the connection through ConnectionFilter and
 * writes through a DownloadProgressListener. A CANCEL intent is intercepted in onStartCommand on
 * the main thread, and the volatile fields carry that signal to the worker.
 */
package com.mivorio.dev133737.app131212;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService
{
	public FileDownloader()
	{
		super("FileDownloader");
	}

	private void broadcastCancelled(String fromUri)
	{
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev133737.app131212.FileDownloader.broadcast.CANCELLED");
        broadcastIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", fromUri);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        FileDownloader.this.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastError(String fromUri, String errorDescription)
	{
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev133737.app131212.FileDownloader.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev133737.app131212.extra.ERROR_MESSAGE", errorDescription);
        FileDownloader.this.sendBroadcast(broadcastIntent);
	}

	/**
	 * Package-private rather than private, so other code in the package can send PROGRESS for a
	 * transfer.
	 */
	final void broadcastProgress(String fromUri, long progressBytes, long totalBytes)
	{
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev133737.app131212.FileDownloader.broadcast.PROGRESS");
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.mivorio.dev133737.app131212.extra.PROGRESS_BYTES", progressBytes);
        broadcastIntent.putExtra("com.mivorio.dev133737.app131212.extra.TOTAL_BYTES", totalBytes);
        FileDownloader.this.sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns the target file, or null when either argument is null or an IOException occurs, in
	 * which case ERROR has already been broadcast. With overwrite false an existing file is
	 * returned before any network work or DOWNLOADING broadcast.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite)
	{
		if(null == fromUri || null == toPath)
		{
			return null;
		}

        File toFile = new File(toPath);
		if(toFile.isDirectory())
		{
	        String uri = fromUri;
			String contentDisposition = null;
			String mimeType = null;
			String defaultFilename = URLUtil.guessFileName(uri, contentDisposition, mimeType);
			if(defaultFilename == null)
			{
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			toFile = new File(toFile, defaultFilename);
		}

    	if(!overwrite && toFile.exists())
    	{
    		return toFile;
    	}

    	// A full-mode Wi-Fi lock keeps Wi-Fi on during the transfer; it is not reference-counted,
    	// so the single release in finally frees it, and a failed acquire only logs and continues.
    	WifiManager.WifiLock wifiLock = ((WifiManager)this.getSystemService(Context.WIFI_SERVICE))
    			.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try
        {
        	if(null != wifiLock)
        	{
        		wifiLock.setReferenceCounted(false);
        		try
        		{
        			wifiLock.acquire();
        		}
        		catch(UnsupportedOperationException e)
        		{
        			e.printStackTrace();
        		}
        	}
        	
        	String toPathEx = toFile.getAbsolutePath();
	        Intent broadCastIntent = new Intent();
	        broadCastIntent.setAction("com.mivorio.dev133737.app131212.FileDownloader.broadcast.DOWNLOADING");
	        broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        broadCastIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", fromUri);
	        broadCastIntent.putExtra("com.mivorio.dev133737.app131212.extra.TO_PATH", toPathEx);
	        FileDownloader.this.sendBroadcast(broadCastIntent);
	        
	        // Stored in the field so onStartCommand and onDestroy, on the main thread, can mark
	        // this transfer cancelled.
	        downloadTask = new DownloadProgressListener(this, fromUri);
	        DownloadProgressListener listener = downloadTask;

	        if(fromUri == null)
            {
    	    	throw new IllegalArgumentException("spec cannot be null");
            }
        	HttpURLConnection conn = ConnectionFilter.openConnection(fromUri, acceptHeader, null, 30*1000, 60*1000);
        	if(conn != null)
        	{
	        	// A rejected content type is turned into an IOException so it takes the same catch
	        	// path and is broadcast as ERROR with the message Unacceptable content-type.
	        	if(unacceptableMimeTypes != null && ConnectionFilter.hasUnacceptableContentType(conn, unacceptableMimeTypes))
	        	{
	        		conn.disconnect();
	        		throw new FileNotFoundException("Unacceptable content-type.");
	        	}

	        	ConnectionFilter.downloadToFile(conn, toFile, listener);
        	}
        }
        
        catch(IOException e)
        {
        	e.printStackTrace();
        	broadcastError(fromUri, e.getMessage());
            return null;
        }
        finally
        {
        	if(wifiLock != null && wifiLock.isHeld())
        	{
        		wifiLock.release();
        	}
        }

        return toFile;
	}

	/**
	 * Shared between the worker thread and the main-thread callbacks, hence volatile.
	 */
	volatile DownloadProgressListener downloadTask;
	private volatile String currentUrl;
	private volatile boolean cancelled;

	@Override
	public void onDestroy()
	{
		// Flags any running transfer as cancelled before the service goes away.
		cancelled = true;
		if(downloadTask != null)
		{
			downloadTask.cancelled = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// CANCEL was handled in onStartCommand; its queued copy carries no download.
		if("com.mivorio.dev133737.app131212.FileDownloader.action.CANCEL".equals(intent.getAction()))
		{
			return;
		}
		currentUrl = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.TO_PATH");
		
			String acceptHeader = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.ACCEPT_HEADER");
			ArrayList<String> unacceptableMimeTypesList = intent.getStringArrayListExtra("com.mivorio.dev133737.app131212.extra.UNACCEPTABLE_MIME_TYPES");
			// OVERWRITE defaults to true and AUTOPLAY to false when the extra is missing.
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev133737.app131212.extra.OVERWRITE", true);
	
			if(currentUrl != null && toPath != null)
			{
				File f = downloadFile(currentUrl, toPath, acceptHeader, unacceptableMimeTypesList, overwrite);
				// cancelled is checked first, so a cancelled run reports CANCELLED even if
				// downloadFile returned a file.
				if(cancelled)
				{
					broadcastCancelled(currentUrl);
				}
				else if(f != null)
				{
					boolean autoLaunch = intent.getBooleanExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", false);
					String fromUri = currentUrl;
					String toPathEx = f.getAbsolutePath();
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev133737.app131212.FileDownloader.broadcast.DOWNLOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev133737.app131212.extra.FROM_URI", fromUri);
					broadcastIntent.putExtra("com.mivorio.dev133737.app131212.extra.TO_PATH", toPathEx);
					broadcastIntent.putExtra("com.mivorio.dev133737.app131212.extra.AUTOPLAY", autoLaunch);
					sendBroadcast(broadcastIntent);
				}
			}
			else
			{
				// A missing FROM_URI or TO_PATH yields ERROR with the invalid-parameters message
				// instead of a download.
				broadcastError(currentUrl, getString(R.string.error_invalid_parameters));
			}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			// Runs on the main thread before the intent is queued, so a cancel can reach a
			// download already running on the worker.
			if(action != null && action.equals("com.mivorio.dev133737.app131212.FileDownloader.action.CANCEL"))
			{
				String uriToCancel = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FROM_URI");
				// A cancel without FROM_URI stops whatever is current; one with a URI stops only
				// when it equals currentUrl, and an empty one never matches.
				if(uriToCancel == null || (uriToCancel.length() > 0 && uriToCancel.equals(currentUrl)))
				{
					cancelled = true;
					if(downloadTask != null)
					{
						downloadTask.cancelled = true;
					}
					broadcastCancelled(currentUrl); // Broadcast pre-emptively
					stopSelf();
				}
			}
		}
		// The CANCEL intent is still passed to the base class and queued, which is why
		// onHandleIntent returns early for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
