/*
 * Tests the Radio9500 playlist manager IntentService. EXPAND takes an outline plus four array
 * resources, resolves playlist documents fetched from the local StationServer into concrete stream
 * items, broadcasts the result and saves it as JSON. LOAD reads that file back, subject to a
 * maximum age. CANCEL stops an expansion in progress. Every request runs synchronously on a fresh
 * service instance, and results are read back from the broadcasts the shadow application records.
 * The station server is started on its default port before each test and stopped after it; tests
 * that need a different answer stop it and bind their own socket to the same port.
 */
package com.mivorio.dev133737.app131212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
	/**
	 * Prefix for the manager's actions and broadcasts; it differs from the extras prefix below,
	 * and both must match the service's strings exactly.
	 */
	private static final String MANAGER = "com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.";
	private static final String EXTRA = "com.mivorio.dev133737.app131212.PlaylistManager.extra.";
	private static final String FILE = "Radio9500_playlist.json";

	private Application app;
	private StationServer server;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		server = StationServer.start(StationServer.DEFAULT_PORT);
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	/** The EXPAND request Radio9500 sends: its outline and its four arrays. */
	private Intent expandIntent()
	{
		// The outline has folder, modes and owner but no tracks; the tracks come from the four
		// array resource IDs added below.
		Playlist outline = new PlaylistExpander(app)
				.setFolder("Radio9500/radio_playlist_131212_133737_9500")
				.setAdvanceMode(AdvanceMode.AUTOMATIC)
				.setPlaylistMode(PlaylistMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(Radio9500_PlaylistManager.class.getName())
				.build();
		Intent intent = new Intent(MANAGER + "action.EXPAND", null, app, Radio9500_PlaylistManager.class);
		intent.putExtra(EXTRA + "PLAYLIST", outline);
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio9500_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio9500_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio9500_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio9500_track_types);
		intent.putExtra(EXTRA + "FILENAME", FILE);
		// Makes the service write FILE after expanding, which is what later produces the
		// PLAYLIST_SAVED broadcast.
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		return intent;
	}

	private Intent loadIntent(long maxAge)
	{
		Intent intent = new Intent(MANAGER + "action.LOAD", null, app, Radio9500_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", FILE);
		// A saved file older than maxAge milliseconds is reported as STALE instead of loaded.
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
		return intent;
	}

	private void run(Intent intent)
	{
		// A new service instance handles the intent on the test thread, so its broadcasts are
		// recorded before this returns.
		Robolectric.buildIntentService(Radio9500_PlaylistManager.class, intent).create().handleIntent();
	}

	private Intent lastBroadcast(String action)
	{
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Scans newest first because broadcasts from earlier requests in the same test stay in the
		// list; returns null when none has this action.
		for(int i = sent.size() - 1; i >= 0; i--)
		{
			if(sent.get(i).getAction().equals(MANAGER + "broadcast." + action))
				return sent.get(i);
		}
		return null;
	}

	@Test
	public void directStationIsBuiltFromItsArrays()
	{
		// Radio9511's arrays need no expansion, so its tracks are built straight from the arrays
		// without the service.
		assertFalse(Playlist.isExpandable(app, R.array.Radio9511_track_types, R.array.Radio9511_track_files));
		Playlist playlist = new PlaylistExpander(app)
				.setFolder("Radio9511/radio_playlist_131212_133737_9511")
				.setTracks(app, R.array.Radio9511_track_files, R.array.Radio9511_track_titles, R.array.Radio9511_track_descriptions, R.array.Radio9511_track_types)
				.build();
		String[] titles = app.getResources().getStringArray(R.array.Radio9511_track_titles);
		String[] descriptions = app.getResources().getStringArray(R.array.Radio9511_track_descriptions);
		String[] files = app.getResources().getStringArray(R.array.Radio9511_track_files);
		assertEquals("Radio9511/radio_playlist_131212_133737_9511", playlist.getFolder());
		assertEquals(titles.length, playlist.size());
		// Item i takes its URI, title and description from index i of the matching arrays.
		for(int i = 0; i < titles.length; i++)
		{
			assertEquals(files[i], playlist.getItem(i).getUri());
			assertEquals(titles[i], playlist.getItem(i).getTitle());
			assertEquals(descriptions[i], playlist.getItem(i).getDescription());
			assertTrue(playlist.getItem(i).getSourceType().isLiveStream());
		}
	}

	@Test
	public void expandResolvesPlsThenSavesAndLoadsBack()
	{
		// Radio9500's arrays do need expansion, which is why this test goes through the service.
		assertTrue(Playlist.isExpandable(app, R.array.Radio9500_track_types, R.array.Radio9500_track_files));
		run(expandIntent());

		Playlist expanded = lastBroadcast("PLAYLIST_EXPANDED").getParcelableExtra(EXTRA + "PLAYLIST");
		assertEquals("Radio9500/radio_playlist_131212_133737_9500", expanded.getFolder());
		// The expanded playlist holds three concrete stream URLs served by the local station
		// server, in order.
		assertEquals(3, expanded.size());
		assertEquals("http://localhost:8765/radio9500/live1", expanded.getItem(0).getUri());
		assertEquals("http://localhost:8765/radio9500/live2", expanded.getItem(1).getUri());
		assertEquals("Morning Mix", expanded.getItem(1).getTitle());
		assertTrue(expanded.getItem(1).getSourceType().isLiveStream());
		assertEquals("http://localhost:8765/radio9500/classic", expanded.getItem(2).getUri());
		assertEquals(FILE, lastBroadcast("PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));

		// One day's worth of milliseconds, so the freshly saved file is well within age.
		run(loadIntent(86400000L));
		Playlist loaded = lastBroadcast("PLAYLIST_LOADED").getParcelableExtra(EXTRA + "PLAYLIST");
		assertEquals(expanded.getFolder(), loaded.getFolder());
		assertEquals(expanded.size(), loaded.size());
		for(int i = 0; i < expanded.size(); i++)
			assertTrue(expanded.getItem(i).isSameAs(loaded.getItem(i)));
	}

	@Test
	public void loadRejectsStaleAndMissingFiles() throws Exception
	{
		// Nothing has been saved yet in this test, so the load finds no file.
		run(loadIntent(86400000L));
		assertEquals("NOT_FOUND", lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		run(expandIntent());
		// The file is at least 20 ms old by the time the next load runs, which exceeds its 10 ms
		// maximum age and gives STALE.
		Thread.sleep(20);
		run(loadIntent(10));
		assertEquals("STALE", lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		// A file that is not a playlist ends the load, with ERROR_LOADING and no longer loading.
		java.io.FileOutputStream out = app.openFileOutput(FILE, 0);
		out.write("not a playlist".getBytes("UTF-8"));
		out.close();
		run(loadIntent(0));
		assertEquals("ERROR_LOADING", lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
		assertFalse(Radio9500_PlaylistManager.isLoadingOrExpanding(app));
	}

	@Test
	public void cancelDuringExpandEndsCancelled() throws Exception
	{
		// The station server is stopped so that a silent socket can take its port and hold the
		// fetch open.
		server.stop(0);
		final IntentServiceController<Radio9500_PlaylistManager> controller =
				Robolectric.buildIntentService(Radio9500_PlaylistManager.class, expandIntent()).create();
		final Intent intent = expandIntent();
		// Expansion runs on its own thread because it blocks on the fetch; onHandleIntent is
		// called directly on the controller's instance so the CANCEL below reaches the same
		// service.
		Thread expand = new Thread(() -> controller.get().onHandleIntent(intent));
		try(ServerSocket slowServer = new ServerSocket(StationServer.DEFAULT_PORT))
		{
			expand.start();
			// Accepting the connection proves the fetch has started before CANCEL is sent; closing
			// the socket then unblocks the fetch so the thread can finish.
			try(Socket fetch = slowServer.accept())
			{
				controller.get().onStartCommand(new Intent(MANAGER + "action.CANCEL", null, app, Radio9500_PlaylistManager.class), 0, 2);
			}
		}
		// Waits up to 10 s for the expansion thread, idling the main looper every 10 ms so that
		// posted broadcasts are delivered.
		for(long end = System.currentTimeMillis() + 10000; expand.isAlive() && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals("CANCELLED_EXPANDING", lastBroadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
		assertEquals(null, lastBroadcast("PLAYLIST_EXPANDED"));
	}

	/** A document that can't be fetched, or one that lists no stream, ends in ERROR_EXPANDING and saves nothing. */
	@Test
	public void unreadablePlaylistDocumentEndsInExpandError() throws Exception
	{
		// With no server on the port, the connection fails and expansion must stop there.
		server.stop(0);
		run(expandIntent());
		assertExpandError();

		// Cleared so the second check cannot see the ERROR broadcast from the first run.
		shadowOf(app).clearBroadcastIntents();
		try(ServerSocket emptyServer = new ServerSocket(StationServer.DEFAULT_PORT))
		{
			// The reply is served from another thread because run() blocks the test thread; it
			// reads the request line, then answers 200 with an empty body, a document that lists
			// no stream.
			Thread answer = new Thread(() -> {
				try(Socket fetch = emptyServer.accept())
				{
					new BufferedReader(new InputStreamReader(fetch.getInputStream())).readLine();
					fetch.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
				}
				catch(IOException e)
				{
					// the test then fails on its broadcasts
				}
			});
			answer.start();
			run(expandIntent());
		}
		assertExpandError();
	}

	private void assertExpandError()
	{
		assertEquals("ERROR_EXPANDING", lastBroadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
		assertEquals(null, lastBroadcast("PLAYLIST_EXPANDED"));
		// A failed expansion must not leave a saved playlist behind.
		assertFalse(app.getFileStreamPath(FILE).exists());
	}

	@Test
	public void playlistSurvivesParcelRoundTrip()
	{
		Playlist playlist = new PlaylistExpander(app)
				.setFolder("Radio9513/radio_playlist_131212_133737_9513")
				.setTracks(app, R.array.Radio9513_track_files, R.array.Radio9513_track_titles, R.array.Radio9513_track_descriptions, R.array.Radio9513_track_types)
				.setRepeatMode(RepeatMode.ALL_TRACKS)
				.build();
		playlist.setCurrentIndex(2);
		// writeParcelable also writes the class name, which readParcelable uses to recreate the
		// object through the given class loader.
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(playlist, 0);
		// Rewinds the parcel; without this the read would start after the written data.
		parcel.setDataPosition(0);
		Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
		assertNotNull(copy);
		assertTrue(copy.isSameAs(playlist));
		assertEquals(2, copy.getCurrentIndex());
		assertEquals(playlist.size(), copy.size());
		assertEquals(playlist.getItem(2).getDescription(), copy.getItem(2).getDescription());
		assertTrue(copy.getItem(2).isCacheable());
		// Radio9513 has three tracks, so index 2 is the last one; with ALL_TRACKS, an automatic
		// advance wraps from 2 back to 0.
		copy.next(AdvanceMode.AUTOMATIC);
		assertEquals(0, copy.getCurrentIndex());
	}
}
