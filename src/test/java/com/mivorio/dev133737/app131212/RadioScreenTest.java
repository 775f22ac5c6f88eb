/*
 * Each station screen runs end to end against the local StationServer, with Phone acting for the
 * system services. opensListsAndPlays opens a screen from its dashboard cell, checks how many
 * entries it lists, taps the last entry and checks playback and the now-playing title, then cycles
 * the shuffle and repeat indicators. The other tests drive the context-menu track info dialog,
 * including across a recreate. Every screen talks to the one AudioService held by Phone, so
 * playback state is read from phone.audioService.
 */
package com.mivorio.dev133737.app131212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stationserver.StationServer;

/**
 * Each station screen as the program runs it: its dashboard cell opens it, it lists the station's
 * entries, and a tap on an entry plays it through AudioService.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioScreenTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private StationServer server;
	private Phone phone;

	@Before
	public void setUp() throws Exception
	{
		server = StationServer.start(StationServer.DEFAULT_PORT);
		// Phone must be built before any screen so that binding and started services resolve to
		// its instances.
		phone = new Phone(app);
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private void opensListsAndPlays(String screen, int expectedEntries)
	{
		Intent intent = Facebook20406Test.openFromDashboard(screen);
		// The launched class must be the screen of that name in the application package.
		assertEquals(app.getPackageName() + "." + screen, intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
		// Runs the services the screen started, such as a playlist manager, so the list is filled
		// before it is counted.
		phone.settle();
		ListView list = (ListView)activity.findViewById(android.R.id.list);
		assertEquals(expectedEntries, list.getAdapter().getCount());

		// The last entry is tapped: with 3 entries that is index 2.
		int last = expectedEntries - 1;
		AudioItem item = (AudioItem)list.getAdapter().getItem(last);
		list.performItemClick(list.getChildAt(last), last, last);
		phone.settle();
		AudioServiceTest.settle(200);
		assertTrue(phone.audioService.isPlaying());
		assertEquals(item.getUri(), phone.audioService.getCurrentItem().getUri());
		// The screen's title view must show exactly the service's now-playing text.
		assertEquals(phone.audioService.getNowPlayingText(), ((TextView)activity.findViewById(R.id.track_title)).getText().toString());

		// The shuffle box toggles and the repeat box cycles, each from the mode in force.
		View shuffle = new View(activity);
		shuffle.setId(R.id.indicator_shuffle_box);
		View repeat = new View(activity);
		repeat.setId(R.id.indicator_repeat_box);
		// Starting from SEQUENTIAL, two taps on shuffle give SHUFFLE and then SEQUENTIAL again.
		for(PlaylistMode mode : new PlaylistMode[] {PlaylistMode.SHUFFLE, PlaylistMode.SEQUENTIAL})
		{
			((View.OnClickListener)activity).onClick(shuffle);
			assertEquals(mode, phone.audioService.getPlaylistMode());
		}
		// Starting from OFF, three taps on repeat give ONE_TRACK, ALL_TRACKS and back to OFF.
		for(RepeatMode mode : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF})
		{
			((View.OnClickListener)activity).onClick(repeat);
			assertEquals(mode, phone.audioService.getPlaylist().getRepeatMode());
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent)
	{
		try
		{
			// The screen's class is resolved from the launch intent; a missing class fails the
			// test.
			return (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
		}
		catch(ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	@Test
	public void radio9500()
	{
		opensListsAndPlays("Radio9500", 3);
	}

	/** Long press, Track info on a live stream: the dialog shows the station server's status. */
	@Test
	public void liveStreamTrackInfoShowsTheServersStatus() throws Exception
	{
		Radio9500 radio = Robolectric.buildActivity(Radio9500.class, Facebook20406Test.openFromDashboard("Radio9500")).setup().get();
		phone.settle();
		org.robolectric.fakes.RoboMenuItem trackInfo = new org.robolectric.fakes.RoboMenuItem(2);
		trackInfo.setGroupId(6);
		radio.onContextItemSelected(trackInfo);
		// The status comes from a request to the station server, so this settles every 20 ms until
		// pendingTrackItem clears, giving up after 10 s.
		for(long end = System.currentTimeMillis() + 10000; radio.pendingTrackItem != null && System.currentTimeMillis() < end; Thread.sleep(20))
			phone.settle();
		android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		String status = ((TextView)info.findViewById(R.id.shoutcast_text)).getText().toString();
		assertTrue(status, status.startsWith(app.getString(R.string.metadata_status_online)));
		// The status must include the bitrate formatted with the value 128.
		assertTrue(status, status.contains(app.getString(R.string.metadata_bitrate, 128)));
		assertEquals("Classic hits around the clock", ((TextView)info.findViewById(R.id.description_text)).getText().toString());
	}

	/** Rotating keeps the playing track and the open track-info dialog. */
	@Test
	public void rotationKeepsPlaybackAndTrackInfo() throws Exception
	{
		org.robolectric.android.controller.ActivityController<Radio9505> controller =
				Robolectric.buildActivity(Radio9505.class, Facebook20406Test.openFromDashboard("Radio9505")).setup();
		phone.settle();
		AudioServiceTest.settle(200);
		String playing = phone.audioService.getCurrentItem().getUri();
		org.robolectric.fakes.RoboMenuItem trackInfo = new org.robolectric.fakes.RoboMenuItem(1);
		trackInfo.setGroupId(6);
		controller.get().onContextItemSelected(trackInfo);
		// Waits, for at most 10 s, for the track info request to complete, settling every 20 ms.
		for(long end = System.currentTimeMillis() + 10000; controller.get().trackInfoItem != null && System.currentTimeMillis() < end; Thread.sleep(20))
			phone.settle();
		// recreate() tears the activity down and builds a new one; the following settle lets the
		// new instance rebind to the same AudioService.
		controller.recreate();
		phone.settle();
		assertEquals(playing, phone.audioService.getCurrentItem().getUri());
		assertTrue(phone.audioService.isPlaying());
		android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		// The latest dialog must show the same track's title after the recreate.
		assertEquals("Interview", ((TextView)info.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void radio9505()
	{
		opensListsAndPlays("Radio9505", 2);
	}

	@Test
	public void radio9511()
	{
		opensListsAndPlays("Radio9511", 2);
	}

	@Test
	public void radio9512()
	{
		opensListsAndPlays("Radio9512", 2);
	}

	@Test
	public void radio9513()
	{
		opensListsAndPlays("Radio9513", 3);
	}

	@Test
	public void radio63396()
	{
		opensListsAndPlays("Radio63396", 3);
	}

	@Test
	public void radio28355()
	{
		opensListsAndPlays("Radio28355", 3);
	}

	@Test
	public void radio1031()
	{
		opensListsAndPlays("Radio1031", 3);
	}

	@Test
	public void radio31953()
	{
		opensListsAndPlays("Radio31953", 3);
	}

	@Test
	public void radio63386()
	{
		opensListsAndPlays("Radio63386", 2);
	}
}
