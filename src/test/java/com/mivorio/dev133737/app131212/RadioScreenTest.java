package com.mivorio.dev133737.app131212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
		assertEquals(app.getPackageName() + "." + screen, intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
		phone.settle();
		ListView list = (ListView)activity.findViewById(android.R.id.list);
		assertEquals(expectedEntries, list.getAdapter().getCount());

		int last = expectedEntries - 1;
		AudioItem item = (AudioItem)list.getAdapter().getItem(last);
		list.performItemClick(list.getChildAt(last), last, last);
		phone.settle();
		AudioServiceTest.settle(200);
		assertTrue(phone.audioService.isPlaying());
		assertEquals(item.getUri(), phone.audioService.getCurrentItem().getUri());
		assertEquals(phone.audioService.getNowPlayingText(), ((TextView)activity.findViewById(R.id.track_title)).getText().toString());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent)
	{
		try
		{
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
