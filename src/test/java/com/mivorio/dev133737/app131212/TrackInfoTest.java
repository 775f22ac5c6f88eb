package com.mivorio.dev133737.app131212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
	private static final String STREAM = "http://localhost:8765/radio9511/news";
	private final Application app = RuntimeEnvironment.getApplication();
	private StationServer server;

	@After
	public void tearDown()
	{
		if(server != null)
			server.stop(0);
	}

	/** Idles the main looper until the condition holds or ten seconds pass. */
	private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		for(long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
	}

	private String nowPlayingText()
	{
		List<Intent> texts = AudioServiceTest.broadcasts(app, "NOW_PLAYING_TEXT_CHANGED");
		return texts.isEmpty() ? "" : texts.get(texts.size() - 1).getStringExtra(AudioServiceTest.EXTRA + "NOW_PLAYING_TEXT");
	}

	/** A bound AudioService playing the live stream entry, as a screen starts it. */
	private AudioService playLiveStream()
	{
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3600000, 100));
		AudioServiceTest.registerCacheService(app);
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		service.setPlaylist(new PlaylistExpander(app).setFolder("Radio9511/radio_playlist_131212_133737_9511")
				.setTracks(new String[] { STREAM }, new String[] { "News" }, new String[] { "News and talk" }, new String[] { "STREAM" })
				.build());
		Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class);
		play.putExtra(AudioServiceTest.EXTRA + "TRACK_INDEX", 0);
		service.onStartCommand(play, 0, 1);
		AudioServiceTest.settle(200);
		return service;
	}

	@Test
	public void liveTitleFollowsTheServersProgramme() throws Exception
	{
		server = StationServer.start(StationServer.DEFAULT_PORT, 1500L, true);
		AudioService service = playLiveStream();
		await(() -> nowPlayingText().startsWith("Programme"));
		String first = nowPlayingText();
		assertTrue(first.matches("Programme [0-9]+"));

		Thread.sleep(1600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(AudioService.STREAM_INFO_INTERVAL, AudioService.STREAM_INFO_INTERVAL_MOBILE)));
		await(() -> !nowPlayingText().equals(first));
		assertTrue(nowPlayingText().startsWith("Programme"));
		assertNotEquals(first, nowPlayingText());
		assertEquals(nowPlayingText(), service.getNowPlayingText());
	}

	@Test
	public void icyTitleServesWithoutTheStatusPage() throws Exception
	{
		server = StationServer.start(StationServer.DEFAULT_PORT, 60000L, false);
		AudioService service = playLiveStream();
		await(() -> nowPlayingText().startsWith("Programme"));
		assertEquals(server.onAir(), service.getNowPlayingText());
	}

	/** A title that fills its metadata block exactly is read whole. */
	@Test
	public void icyTitleFillingItsBlockIsReadWhole() throws Exception
	{
		try(java.net.ServerSocket socket = new java.net.ServerSocket(0))
		{
			new Thread(() -> {
				try(java.net.Socket client = socket.accept())
				{
					client.getInputStream().read(new byte[4096]);
					client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-metaint: 4\r\n\r\n"
							+ "abcd\u0002StreamTitle='Programme on time';").getBytes("ISO-8859-1"));
				}
				catch(java.io.IOException e)
				{
					throw new java.io.UncheckedIOException(e);
				}
			}).start();
			final AtomicReference<String> title = new AtomicReference<String>();
			new IcyMetadataTask((songTitle, streamName) -> title.set(songTitle), 10000).execute("http://localhost:" + socket.getLocalPort() + "/");
			await(() -> title.get() != null);
			assertEquals("Programme on time", title.get());
		}
	}

	@Test
	public void statusTaskReadsTheServerOrGivesEmpty() throws Exception
	{
		server = StationServer.start(StationServer.DEFAULT_PORT);
		InputStream listener = new URL(STREAM).openStream();
		try
		{
			listener.read();
			final AtomicReference<StreamInfo> result = new AtomicReference<StreamInfo>();
			new RemoteInfoTask(result::set).execute(STREAM);
			await(() -> result.get() != null);
			StreamInfo info = result.get();
			assertTrue(info.isOnline());
			assertEquals(1, info.getCurrentListeners());
			assertEquals(1, info.getPeakListeners());
			assertEquals(128, info.getBitrate());
			assertEquals(server.onAir(), info.getSongTitle());
		}
		finally
		{
			listener.close();
		}

		int closedPort;
		try(java.net.ServerSocket unused = new java.net.ServerSocket(0))
		{
			closedPort = unused.getLocalPort();
		}
		final AtomicReference<StreamInfo> offline = new AtomicReference<StreamInfo>();
		new RemoteInfoTask(offline::set).execute("http://localhost:" + closedPort + "/radio9511/news");
		await(() -> offline.get() != null);
		assertSame(StreamInfo.empty(), offline.get());
	}

	@Test
	public void fileTagsGiveTitleArtistAlbumYear() throws Exception
	{
		String file = "http://localhost:8765/files/radio9505-interview.mp3";
		DataSource source = DataSource.toDataSource(file);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Interview");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Host");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Weekly");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2014");
		final AtomicReference<MediaMetadata> result = new AtomicReference<MediaMetadata>();
		new MetadataLoadTask(result::set).execute(file);
		await(() -> result.get() != null);
		assertEquals("Interview", result.get().getTitle());
		assertEquals("Host", result.get().getArtist());
		assertEquals("Weekly", result.get().getAlbum());
		assertEquals("2014", result.get().getYear());
	}
}
