/*
 * Runs RssService the way a caller would, against feeds served by a JDK HttpServer on a free local
 * port. setUp serves an RSS, an Atom and an RDF feed, a plain text page and a PNG image; fetch()
 * starts the service synchronously and returns the broadcasts sent so far; the stored rows are
 * then read through the content resolver. Broadcasts and stored entries accumulate within a test,
 * so calls made later see the results of earlier ones. Storage is mounted so that the RSS item's
 * thumbnail can be downloaded and saved.
 */
package com.mivorio.dev133737.app131212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * RssService as a caller starts it, against feeds served on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RssServiceTest
{
	/**
	 * BASE is replaced with the server's address in setUp, so the thumbnail URL points at the
	 * local image.
	 */
	private static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>News</title>"
			+ "<item><title>First</title><link>http://localhost/1</link><description>One &amp; more&nbsp;here</description><pubDate>Mon, 14 Dec 2026 10:00:00 +0000</pubDate>"
			+ "<media:thumbnail url=\"BASE/image.png\"/></item>"
			+ "<item><title>Second</title><link>http://localhost/2</link><description>Two</description><pubDate>Tue, 15 Dec 2026 10:00:00 +0000</pubDate></item>"
			+ "<item><title>Third</title><link>http://localhost/3</link><description>Three</description><pubDate>Wed, 16 Dec 2026 09:00:00 +0000</pubDate></item>"
			+ "</channel></rss>";
	private static final String ATOM = "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Log</title>"
			+ "<entry xml:base=\"http://localhost/log/\"><title>Atom entry</title><link href=\"https://localhost/a\"/><summary>Atom summary</summary><published>2026-12-15T08:30:00Z</published></entry></feed>";
	/**
	 * The RDF date carries a +01:00 offset, which makes the UTC conversion visible in the stored
	 * pubdate.
	 */
	private static final String RDF = "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
			+ "<channel><title>Rdf</title></channel><item><title>Rdf item</title><link>http://localhost/r</link><description>Rdf text</description><dc:date>2026-12-14T07:00:00+01:00</dc:date></item></rdf:RDF>";

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		base = "http://localhost:" + server.getAddress().getPort();
		serve("/rss.xml", "application/rss+xml", RSS.replace("BASE", base).getBytes(StandardCharsets.UTF_8));
		serve("/atom.xml", "application/atom+xml", ATOM.getBytes(StandardCharsets.UTF_8));
		serve("/rdf.xml", "application/rdf+xml", RDF.getBytes(StandardCharsets.UTF_8));
		serve("/page.txt", "text/plain", "this is not a feed".getBytes(StandardCharsets.UTF_8));
		// Real image bytes, so the downloaded thumbnail has a nonzero length.
		serve("/image.png", "image/png", app.getResources().openRawResource(R.drawable.ic_launcher_icon).readAllBytes());
		server.start();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private void serve(String path, String type, byte[] body)
	{
		// Each response sends a fixed Content-Length equal to the body size, followed by the body.
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try(OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
	}

	/** What a caller sends: the feed URL, its channel and media support. */
	private List<String> fetch(String url)
	{
		Intent intent = new Intent(app, RssService.class);
		intent.putExtra("URL", url);
		// The channel ID 7 passed here is stored in each entry's channel_id column.
		intent.putExtra("CHANNEL_ID", 7L);
		intent.putExtra("MEDIA_SUPPORT", true);
		Robolectric.buildIntentService(RssService.class, intent).create().handleIntent();
		// Idling delivers work the service posted to the main thread, such as its toasts.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> actions = new ArrayList<String>();
		for(Intent sent : shadowOf(app).getBroadcastIntents())
			actions.add(sent.getAction().replace("com.mivorio.dev133737.app131212.intent.action.", ""));
		return actions;
	}

	private Cursor entries()
	{
		return app.getContentResolver().query(EntriesColumns.ENTRIES_URI, null, null, null, null);
	}

	@Test
	public void rssItemsAreStoredWithTheirThumbnail() throws Exception
	{
		// A successful fetch sends exactly a start broadcast and a processed broadcast, in that
		// order.
		assertEquals(List.of("FEED_STARTING", "FEED_PROCESSED"), fetch(base + "/rss.xml"));
		try(Cursor c = entries())
		{
			assertEquals(3, c.getCount());
			// Rows come back newest publication first, so the last item in the feed is the first
			// row.
			c.moveToFirst();
			assertEquals("Third", c.getString(c.getColumnIndexOrThrow("title")));
			// Dates are stored in UTC as year-month-day hour:minute:second; with a +0000 offset
			// the time stays at 09:00.
			assertEquals("2026-12-16 09:00:00", c.getString(c.getColumnIndexOrThrow("pubdate")));
			assertEquals(7, c.getLong(c.getColumnIndexOrThrow("channel_id")));
			c.moveToLast();
			assertEquals("First", c.getString(c.getColumnIndexOrThrow("title")));
			assertEquals("http://localhost/1", c.getString(c.getColumnIndexOrThrow("link")));
			// The entity for the ampersand is decoded to an ampersand, and the one for a
			// non-breaking space to the character U+00A0.
			assertEquals("One & more\u00a0here", c.getString(c.getColumnIndexOrThrow("description")));
			// thumb keeps the remote URL while _data holds the path of the downloaded copy.
			assertEquals(base + "/image.png", c.getString(c.getColumnIndexOrThrow("thumb")));
			File thumbnail = new File(c.getString(c.getColumnIndexOrThrow("_data")));
			assertTrue(thumbnail.length() > 0);
		}
	}

	@Test
	public void atomAndRdfEntriesAreStored()
	{
		fetch(base + "/atom.xml");
		fetch(base + "/rdf.xml");
		try(Cursor c = entries())
		{
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("Atom entry", c.getString(c.getColumnIndexOrThrow("title")));
			// The link comes from the href attribute and stays absolute; xml:base does not change
			// it.
			assertEquals("https://localhost/a", c.getString(c.getColumnIndexOrThrow("link")));
			assertEquals("Atom summary", c.getString(c.getColumnIndexOrThrow("description")));
			c.moveToNext();
			assertEquals("Rdf item", c.getString(c.getColumnIndexOrThrow("title")));
			// 07:00 at +01:00 is stored as 06:00 UTC.
			assertEquals("2026-12-14 06:00:00", c.getString(c.getColumnIndexOrThrow("pubdate")));
		}
	}

	@Test
	public void unreachableOrUnreadableFeedsStoreNothing()
	{
		// The .invalid domain never resolves, so the fetch fails on the host lookup.
		fetch("http://no-such-host.invalid/feed.xml");
		// Only the latest toast can be read, so each failure is checked right after its fetch.
		assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
		fetch(base + "/page.txt");
		assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
		try(Cursor c = entries())
		{
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void entryListBindsTitleDateAndDescription()
	{
		fetch(base + "/rss.xml");
		ListView list = new ListView(app);
		EntryListAdapter adapter = new EntryListAdapter(app, entries(), list, R.layout.rss_entry_row);
		// Position 2 is the oldest entry, which is First.
		View row = adapter.getView(2, null, list);
		assertEquals("First", ((TextView)row.findViewById(R.id.entry_title)).getText().toString());
		// The dot accepts however the non-breaking space is rendered in the row.
		assertTrue(((TextView)row.findViewById(R.id.entry_description)).getText().toString().matches("One & more.here"));
		String date = ((TextView)row.findViewById(R.id.entry_date)).getText().toString();
		assertFalse(date.isEmpty());
		// The row shows a formatted date rather than the stored string.
		assertFalse(date.contains("2026-12-14"));
	}
}
