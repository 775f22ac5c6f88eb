/*
 * Robolectric tests for AudioService playback commands, plus one SoundboardService case. setUp
 * registers fake media for three URLs, answers bind requests with a real AudioCacheService,
 * creates the service and gives it a three-track playlist. Each test sends intents to
 * onStartCommand and advances the main looper's clock so the shadow media player prepares and
 * completes. Results are read from broadcast extras, the foreground notification and the service's
 * getters.
 */
package com.mivorio.dev133737.app131212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
	/**
	 * These constants and the static helpers below are package-visible, so other test classes in
	 * the package can call them.
	 */
	static final String EXTRA = "com.mivorio.dev133737.app131212.extra.";
	static final String BROADCAST = "com.mivorio.dev133737.app131212.broadcast.";
	private static final String[] FILES = { "http://localhost:8765/files/a.mp3", "http://localhost:8765/files/b.mp3", "http://localhost:8765/files/c.mp3" };
	/**
	 * Each fake track lasts 10000 ms; the completion test advances by this plus 200 ms to pass one
	 * track end.
	 */
	private static final int DURATION = 10000;

	private Application app;
	private AudioService service;
	private Playlist playlist;

	/** The host's part: a bound AudioCacheService for the service's cache connection. */
	static AudioCacheService registerCacheService(Application app)
	{
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// Any bindService call for the AudioCacheService intent connects to this instance through
		// a ServiceBinder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
		return cache;
	}

	static void settle(long millis)
	{
		// idleFor moves the looper clock forward and runs everything due by then, which drives the
		// shadow player's timed events.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static List<Intent> broadcasts(Application app, String action)
	{
		List<Intent> found = new ArrayList<Intent>();
		for(Intent intent : shadowOf(app).getBroadcastIntents())
		{
			if(intent.getAction().equals(BROADCAST + action))
				found.add(intent);
		}
		return found;
	}

	static String lastState(Application app)
	{
		List<Intent> states = broadcasts(app, "STATE_CHANGED");
		// Throws IndexOutOfBoundsException when no STATE_CHANGED broadcast has been sent yet.
		return states.get(states.size() - 1).getStringExtra(EXTRA + "STATE");
	}

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		String[] titles = { "First", "Second", "Third" };
		for(int i = 0; i < FILES.length; i++)
		{
			// Each URL gets a 10000 ms duration and a 100 ms preparation delay in the shadow
			// player.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES[i]), new ShadowMediaPlayer.MediaInfo(DURATION, 100));
			// The retriever reports each URL's title, which the tests expect as the now playing
			// text.
			ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(FILES[i]), MediaMetadataRetriever.METADATA_KEY_TITLE, titles[i]);
		}
		registerCacheService(app);
		service = Robolectric.buildService(AudioService.class).create().get();
		// Runs main-looper work posted during create, such as the cache connection, before the
		// playlist is set.
		settle(0);
		playlist = new PlaylistExpander(app).setFolder("Radio9505/radio_playlist_131212_133737_9505")
				.setTracks(FILES, titles, new String[] { "", "", "" }, new String[] { "URI", "URI", "URI" })
				.build();
		service.setPlaylist(playlist);
	}

	/** What a screen sends: the action and the track it means. */
	private void send(String action, int index)
	{
		Intent intent = new Intent(action, null, app, AudioService.class);
		intent.putExtra(EXTRA + "TRACK_INDEX", index);
		intent.putExtra(EXTRA + "PLAYER_TYPE", 3);
		service.onStartCommand(intent, 0, 1);
		// 200 ms covers the 100 ms preparation delay, so a play command reaches Playing within one
		// send.
		settle(200);
	}

	@Test
	public void playStartsTheEntryAndAnnouncesIt()
	{
		send(service.getPlayAction(), 1);
		List<Intent> states = broadcasts(app, "STATE_CHANGED");
		// Example: playing index 1 broadcasts Preparing first and ends at Playing, with "Second"
		// as text and playlist index 1.
		assertEquals("Preparing", states.get(0).getStringExtra(EXTRA + "STATE"));
		assertEquals("Playing", lastState(app));
		assertTrue(service.isPlaying());
		List<Intent> texts = broadcasts(app, "NOW_PLAYING_TEXT_CHANGED");
		assertEquals("Second", texts.get(texts.size() - 1).getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Second"));
		assertEquals(1, playlist.getCurrentIndex());
	}

	@Test
	public void pauseResumesThenStopClears()
	{
		send(service.getPlayAction(), 0);
		send(service.getPauseAction(), 0);
		assertEquals("Paused", lastState(app));
		int position = service.getPosition();
		send(service.getPlayAction(), 0);
		assertEquals("Playing", lastState(app));
		// Resuming continues from the paused position, so the position can only be equal or
		// larger.
		assertTrue(service.getPosition() >= position);

		send(service.getStopAction(), 0);
		assertEquals("Stopped", lastState(app));
		List<Intent> texts = broadcasts(app, "NOW_PLAYING_TEXT_CHANGED");
		assertEquals("", texts.get(texts.size() - 1).getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
		List<Intent> positions = broadcasts(app, "POSITION_CHANGED");
		// Stop broadcasts a position of 0, yet getPosition afterwards answers -1.
		assertEquals(0, positions.get(positions.size() - 1).getIntExtra(EXTRA + "SEEK_POSITION", -1));
		assertEquals(-1, service.getPosition());
	}

	@Test
	public void nextAndPreviousMoveThroughThePlaylist()
	{
		send(service.getPlayAction(), 0);
		send(service.getNextAction(), 0);
		assertEquals(FILES[1], service.getCurrentItem().getUri());
		send(service.getNextAction(), 0);
		send(service.getPreviousAction(), 0);
		// Next, next, previous from index 0 goes 1, 2, 1, so the playlist's index follows the
		// service.
		assertEquals(FILES[1], service.getCurrentItem().getUri());
		assertEquals(1, playlist.getCurrentIndex());
	}

	@Test
	public void completionFollowsTheRepeatMode()
	{
		send(service.getPlayAction(), 2);
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		// Starting from the last track with ALL_TRACKS, one track end wraps playback to index 0.
		settle(DURATION + 200);
		assertEquals(FILES[0], service.getCurrentItem().getUri());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		settle(DURATION + 200);
		// ONE_TRACK replays the same entry, so after another end it is still FILES[0] and still
		// playing.
		assertEquals(FILES[0], service.getCurrentItem().getUri());
		assertTrue(service.isPlaying());

		// Restarts the last track so that with OFF its end stops playback and clears the text.
		send(service.getPlayAction(), 2);
		service.setRepeatMode(RepeatMode.OFF);
		settle(DURATION + 200);
		assertEquals("Stopped", lastState(app));
		assertEquals("", service.getNowPlayingText());
	}

	@Test
	public void focusLossPausesAndItsReturnResumes()
	{
		send(service.getPlayAction(), 0);
		// With true, playback continues; with false, it pauses, and onFocusGained then resumes it.
		service.onFocusLost(true);
		assertTrue(service.isPlaying());
		service.onFocusLost(false);
		assertEquals("Paused", lastState(app));
		service.onFocusGained();
		assertEquals("Playing", lastState(app));
	}

	@Test
	public void failingSourceBroadcastsError()
	{
		// The registered IOException makes the second URL fail as a source, so playing index 1
		// ends in an ERROR broadcast and Stopped.
		ShadowMediaPlayer.addException(DataSource.toDataSource(FILES[1]), new IOException("unreadable"));
		send(service.getPlayAction(), 1);
		List<Intent> errors = broadcasts(app, "ERROR");
		assertEquals(app.getString(R.string.error_accessing_audio_file), errors.get(0).getStringExtra(EXTRA + "ERROR_MESSAGE"));
		assertEquals("Stopped", lastState(app));
	}

	@Test
	public void soundboardPlaysAUrlAndPausesAndStops()
	{
		SoundboardService soundboard = Robolectric.buildService(SoundboardService.class).create().get();
		String action = "com.mivorio.dev133737.app131212.soundboard.action.";
		// The URL action carries the track as the intent's data; PAUSE and STOP carry none.
		soundboard.onStartCommand(new Intent(action + "URL", Uri.parse(FILES[2])), 0, 1);
		settle(200);
		assertTrue(soundboard.isPlaying());
		assertEquals(FILES[2], soundboard.getCurrentItem().getUri());
		soundboard.onStartCommand(new Intent(action + "PAUSE"), 0, 2);
		assertTrue(soundboard.isPaused());
		soundboard.onStartCommand(new Intent(action + "STOP"), 0, 3);
		assertEquals(PlaybackState.Stopped, soundboard.getState());
	}
}
