/*
 * Robolectric tests for AudioCacheService and the IntentServices it starts. Each test gets its own
 * StationServer on the default port and a freshly created cache service. Commands go straight to
 * onStartCommand. Services the cache starts are taken from the shadow application and run by hand.
 * Results are read from the cache's state, from files on disk and from the recorded broadcasts.
 */
package com.mivorio.dev133737.app131212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest
{
	/**
	 * Shared prefix: command appends "action." to it, and the assertions read broadcasts under
	 * "broadcast.".
	 */
	private static final String CACHE = "com.mivorio.dev133737.app131212.AudioCache.";
	private static final String EXTRA = "com.mivorio.dev133737.app131212.extra.";
	/**
	 * Must point at StationServer.DEFAULT_PORT and a file it serves; the cancel test binds its own
	 * socket on that same port.
	 */
	private static final String FILE_URL = "http://localhost:8765/files/radio9505-interview.mp3";

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioCacheService cache;
	private StationServer server;

	@Before
	public void setUp() throws Exception
	{
		server = StationServer.start(StationServer.DEFAULT_PORT);
		// Makes code that checks the external storage state see it as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	/**
	 * Drains the main looper so posted work and pending broadcast deliveries run before the next
	 * assertion.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The service the code under test started last, of the given class. */
	private Intent started(Class<?> service)
	{
		// getNextStartedService consumes each intent, so starts of other services are thrown away
		// while searching. Fetching the same class twice needs two starts.
		for(Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
		{
			if(intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName()))
				return intent;
		}
		throw new AssertionError("not started: " + service.getSimpleName());
	}

	/** Runs a started IntentService as Android would, then delivers its broadcasts. */
	private <T extends IntentService> T run(Class<T> service)
	{
		// handleIntent runs onHandleIntent on the test thread, so the work is finished before idle
		// delivers its broadcasts.
		T instance = Robolectric.buildIntentService(service, started(service)).create().handleIntent().get();
		idle();
		return instance;
	}

	private void command(String action, String url)
	{
		// Calls onStartCommand directly with start id 1; the track URL travels in the FROM_URI
		// extra.
		cache.onStartCommand(new Intent(CACHE + "action." + action).putExtra(EXTRA + "FROM_URI", url), 0, 1);
		idle();
	}

	private List<String> broadcasts(String prefix)
	{
		List<String> found = new ArrayList<String>();
		for(Intent intent : shadowOf(app).getBroadcastIntents())
		{
			// Each entry is the action after the prefix, plus ":" and the STATUS extra when there
			// is one, for example "STATUS_CHANGE:QUEUED".
			if(intent.getAction().startsWith(prefix))
				found.add(intent.getAction().substring(prefix.length()) + (intent.hasExtra(EXTRA + "STATUS") ? ":" + intent.getStringExtra(EXTRA + "STATUS") : ""));
		}
		return found;
	}

	@Test
	public void downloadLandsInTheCacheThenAnswersAlreadyInCache()
	{
		command("DOWNLOAD", FILE_URL);
		run(FileDownloader.class);
		File file = new File(cache.getPath(FILE_URL));
		assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
		assertTrue(file.exists());
		assertEquals(StationServer.FILE_BYTES, file.length());
		assertEquals(CacheState.DOWNLOADED, cache.getState(FILE_URL));
		List<String> sent = broadcasts(CACHE + "broadcast.");
		// containsAll only checks presence, not the order the broadcasts came in.
		assertTrue(sent.containsAll(List.of("STATUS_CHANGE:QUEUED", "DOWNLOADING", "STATUS_CHANGE:DOWNLOADING", "DOWNLOADED", "STATUS_CHANGE:DOWNLOADED")));

		command("DOWNLOAD", FILE_URL);
		// No FileDownloader run is needed here: the repeat request is answered at once because the
		// file is already cached.
		assertTrue(broadcasts(CACHE + "broadcast.").contains("ALREADY_IN_CACHE"));
	}

	@Test
	public void missingFileEndsInError()
	{
		String url = "http://localhost:8765/nothing/here.mp3";
		command("DOWNLOAD", url);
		run(FileDownloader.class);
		assertEquals(CacheState.ERROR, cache.getState(url));
		assertFalse(new File(cache.getPath(url)).exists());
	}

	@Test
	public void cancelStopsTheDownloadAndLeavesNoFile() throws Exception
	{
		// The stock server is stopped so a hand-driven socket can take its port and feed the
		// download slowly.
		server.stop(0);
		command("DOWNLOAD", FILE_URL);
		final FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
		final Intent request = started(FileDownloader.class);
		Thread download = new Thread(() -> downloader.onHandleIntent(request));
		File file = new File(cache.getPath(FILE_URL));
		try(ServerSocket slowServer = new ServerSocket(StationServer.DEFAULT_PORT))
		{
			download.start();
			try(Socket client = slowServer.accept())
			{
				OutputStream out = client.getOutputStream();
				// Promises 1000000 bytes but sends only 8192, so the download stays in progress
				// until it is cancelled.
				out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 1000000\r\n\r\n".getBytes("US-ASCII"));
				out.write(new byte[8192]);
				out.flush();
				// Polls for up to 10 s, idling the main looper each time, until the cache reports
				// DOWNLOADING.
				for(long end = System.currentTimeMillis() + 10000; cache.getState(FILE_URL) != CacheState.DOWNLOADING && System.currentTimeMillis() < end; Thread.sleep(10))
					idle();
				// The cancel starts FileDownloader again. That start is handed to the downloader
				// already running on the other thread, with start id 2.
				cache.cancelDownload(FILE_URL);
				downloader.onStartCommand(started(FileDownloader.class), 0, 2);
				// Sends more data after the cancel so the download's blocked read returns.
				out.write(new byte[8192]);
				out.flush();
			}
		}
		// Waits up to 10 s for the download thread to end, still idling so its broadcasts get
		// delivered.
		for(long end = System.currentTimeMillis() + 10000; download.isAlive() && System.currentTimeMillis() < end; Thread.sleep(10))
			idle();
		idle();
		assertFalse(file.exists());
		assertEquals(CacheState.CANCELLED, cache.getState(FILE_URL));
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception
	{
		command("DOWNLOAD", FILE_URL);
		run(FileDownloader.class);
		File file = new File(cache.getPath(FILE_URL));
		command("DELETE", FILE_URL);
		// Deletion completes asynchronously, so this polls the broadcasts for DELETED for up to 10
		// s.
		for(long end = System.currentTimeMillis() + 10000; !broadcasts(CACHE + "broadcast.").contains("DELETED") && System.currentTimeMillis() < end; Thread.sleep(10))
			idle();
		assertFalse(file.exists());
		// After deletion the entry is still known to the cache but back in READY.
		assertEquals(CacheState.READY, cache.getState(FILE_URL));
	}

	@Test
	public void cacheMapSavesAndLoadsBack()
	{
		// No file has been saved yet in this test, so the load still sends LOADED and leaves the
		// map without FILE_URL.
		cache.requestLoad("Radio9505_cache.dat");
		run(AudioCacheLoader.class);
		assertTrue(broadcasts(CACHE + "broadcast.").contains("LOADED"));
		assertFalse(cache.isCached(FILE_URL));

		// 4200 is stored as the progress and read back through the item's id field at the end.
		cache.setProgress(FILE_URL, 4200, CacheState.PAUSED);
		cache.putPath(FILE_URL, "/stored/file.mp3");
		cache.onStartCommand(new Intent(CACHE + "action.SAVE_CACHE").putExtra(EXTRA + "FILENAME", "Radio9505_cache.dat"), 0, 2);
		run(AudioCacheSaver.class);
		assertTrue(broadcasts(CACHE + "broadcast.").contains("SAVED"));

		// A second, fresh service instance shows the values came back from the saved file and not
		// from memory.
		AudioCacheService reopened = Robolectric.buildService(AudioCacheService.class).create().get();
		reopened.requestLoad("Radio9505_cache.dat");
		run(AudioCacheLoader.class);
		assertTrue(reopened.isCached(FILE_URL));
		assertEquals(CacheState.PAUSED, reopened.getState(FILE_URL));
		assertEquals("/stored/file.mp3", reopened.getPath(FILE_URL));
		assertEquals(4200, reopened.getItem(FILE_URL).id);
	}

	@Test
	public void ringtoneFromACachedTrackOrError()
	{
		command("DOWNLOAD", FILE_URL);
		run(FileDownloader.class);
		// Builds the playlist from resource arrays; of its tracks, only one equal to FILE_URL has
		// been downloaded.
		Playlist playlist = new PlaylistExpander(app).setFolder("Radio9505/radio_playlist_131212_133737_9505")
				.setTracks(app, R.array.Radio9505_track_files, R.array.Radio9505_track_titles, R.array.Radio9505_track_descriptions, R.array.Radio9505_track_types)
				.build();
		String name = "com.mivorio.dev133737.app131212.SetRingtoneService.";
		for(AudioItem item : playlist.getTracks())
		{
			Intent intent = new Intent(app, SetRingtoneService.class);
			intent.putExtra(name + "AUDIO_ITEM", item);
			intent.putExtra(name + "AUDIO_FOLDER", playlist.getFolder());
			intent.putExtra(name + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
			app.startService(intent);
			run(SetRingtoneService.class);
			List<String> results = broadcasts(name);
			// The last broadcast under the service's prefix decides each item: RINGTONE_SET for
			// the cached URL, ERROR for all others.
			assertEquals(item.getUri().equals(FILE_URL) ? "RINGTONE_SET" : "ERROR", results.get(results.size() - 1));
		}
		// Holds only if one of the tracks is FILE_URL, so that at least one ringtone was set.
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}
}
