/*
 * Robolectric tests for the web page module: the page is opened the way a user reaches it, by
 * clicking its cell on the dashboard grid, then its web view, options menu, web client, key
 * handling, download listener and action-bar navigation are driven through their shadows. Each
 * test builds a fresh dashboard and page through open(), so no state carries over between tests.
 * openFromDashboard is static because RadioScreenTest reuses it to reach the station screens.
 */
package com.mivorio.dev133737.app131212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Facebook20406Test
{
	/** Opens the module from its dashboard cell, as the program does. */
	static Intent openFromDashboard(String module)
	{
		// setup() takes the dashboard through create, start and resume so its grid exists.
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		// Lets main-thread work posted during setup run before the grid is used.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView)dashboard.findViewById(R.id.gridview);
		// The cell position is taken to be the module's index in the dashboard's class-name array,
		// so that order must match the grid's.
		int position = Arrays.asList(dashboard.getClassNamesArray(dashboard)).indexOf(module);
		grid.performItemClick(grid.getChildAt(position), position, position);
		// The dashboard only records the launch; the caller must build the target activity itself
		// from this intent.
		return shadowOf(dashboard).getNextStartedActivity();
	}

	private Facebook20406 open()
	{
		Intent intent = openFromDashboard("Facebook20406");
		assertEquals(Facebook20406.class.getName(), intent.getComponent().getClassName());
		// The page is built with the dashboard's own intent so it sees whatever extras the
		// dashboard put on it.
		return Robolectric.buildActivity(Facebook20406.class, intent).setup().get();
	}

	@Test
	public void dashboardCellOpensThePage()
	{
		Facebook20406 page = open();
		assertEquals(page.getString(R.string.Facebook20406_webview_content), shadowOf(page.webView).getLastLoadedUrl());
		ActionBar ab = page.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, ab.getNavigationMode());
		// The page must select its own entry in the list navigation, not leave the first one
		// selected.
		assertEquals(ActionBarHelper.getNavigationIndex(page), ab.getSelectedNavigationIndex());
	}

	@Test
	public void refreshReloadsWithSpinnerWhileLoading()
	{
		Facebook20406 page = open();
		// The menu is built here rather than taken from the activity so the test keeps a handle on
		// it and can read the refresh item's action view later.
		MenuBuilder menu = new MenuBuilder(page);
		page.onCreateOptionsMenu(menu);
		ShadowWebView web = shadowOf(page.webView);
		// A baseline is read first because loading during setup may already have counted reloads.
		int reloads = web.getReloadInvocations();
		assertTrue(shadowOf(page).clickMenuItem(R.id.refresh));
		assertEquals(reloads + 1, web.getReloadInvocations());

		// Starting a load puts a spinner action view on the refresh item; finishing removes it and
		// sets loadedFlag.
		web.getWebViewClient().onPageStarted(page.webView, "http://www.app-site.example/", null);
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		web.getWebViewClient().onPageFinished(page.webView, "http://www.app-site.example/");
		assertNull(menu.findItem(R.id.refresh).getActionView());
		assertTrue(page.loadedFlag);
	}

	@Test
	public void linksOutsideTheWebGoToAViewer()
	{
		Facebook20406 page = open();
		WebView view = page.webView;
		// A web URL returns false and stays in the web view; any other scheme returns true and is
		// handed to an ACTION_VIEW activity.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.app-site.example/next"));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:contact@app-site.example"));
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.parse("mailto:contact@app-site.example"), viewer.getData());
	}

	@Test
	public void backWalksPageHistoryFirst()
	{
		Facebook20406 page = open();
		shadowOf(page.webView).setCanGoBack(true);
		// With history available, back calls goBack once, returns true and leaves the activity
		// running.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
		assertFalse(page.isFinishing());
	}

	@Test
	public void downloadLinkIsHandedToAViewer()
	{
		Facebook20406 page = open();
		// Only the URL matters here; the user agent, content disposition, MIME type and length are
		// passed but not checked.
		shadowOf(page.webView).getDownloadListener().onDownloadStart("http://www.app-site.example/file.pdf", "agent", "", "application/pdf", 10);
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.parse("http://www.app-site.example/file.pdf"), viewer.getData());
	}

	@Test
	public void moduleNavigationOpensAnotherModule()
	{
		Facebook20406 page = open();
		// Selecting another module's index makes the page launch it; idling runs the navigation
		// callback, which starts a chooser rather than the module directly.
		page.getSupportActionBar().setSelectedNavigationItem(Arrays.asList(page.getResources().getStringArray(R.array.activity_000_classes)).indexOf("Email7135"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	}
}
