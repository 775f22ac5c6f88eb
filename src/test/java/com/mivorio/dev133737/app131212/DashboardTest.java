/*
 * Robolectric tests for Dashboard_000. Each test builds a fresh, laid-out activity through start.
 * They check that the grid has one labelled cell per title, that the email cell starts a chooser
 * around ACTION_SEND with resource texts, that the about item shows the name and version, and that
 * the share provider sends the app's share intent.
 */
package com.mivorio.dev133737.app131212;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
	private Dashboard_000 start()
	{
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		// Idles so work the activity posted during setup has run before the views are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		return dashboard;
	}

	@Test
	public void opensWithOneLabelledCellPerModule()
	{
		Dashboard_000 dashboard = start();
		GridView grid = (GridView)dashboard.findViewById(R.id.gridview);
		String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
		// Example: with eight titles the grid must have eight child views, each a TextView showing
		// its title in the same order.
		assertEquals(titles.length, grid.getChildCount());
		for(int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView)grid.getChildAt(i)).getText().toString());
	}

	@Test
	public void emailCellStartsChooserAroundSend()
	{
		Dashboard_000 dashboard = start();
		GridView grid = (GridView)dashboard.findViewById(R.id.gridview);
		// The cell index is the position of "Email7135" in the class name array, so grid order
		// must match that array.
		int position = java.util.Arrays.asList(dashboard.getClassNamesArray(dashboard)).indexOf("Email7135");
		// Passes the position as both position and id, which is how the grid's click listener
		// receives it.
		grid.performItemClick(grid.getChildAt(position), position, position);

		Intent chooser = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { dashboard.getString(R.string.Email7135_address) }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(dashboard.getString(R.string.Email7135_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(dashboard.getString(R.string.Email7135_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutItemOpensDialogWithNameAndVersion()
	{
		Dashboard_000 dashboard = start();
		assertTrue(shadowOf(dashboard).clickMenuItem(R.id.about));
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About " + dashboard.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		TextView version = (TextView)dialog.findViewById(R.id.app_version);
		// Compares against a fixed version string, so the test fails whenever the app version
		// changes.
		assertEquals("Version 4.0.10", version.getText().toString());
	}

	@Test
	public void shareItemProviderHoldsTheAppShareIntent()
	{
		Dashboard_000 dashboard = start();
		ComponentName target = new ComponentName(dashboard.getPackageName(), "ShareTarget");
		// Registers a fake activity accepting text/plain ACTION_SEND, so the share provider has at
		// least one target.
		shadowOf(dashboard.getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try
		{
			filter.addDataType("text/plain");
		}
		catch(IntentFilter.MalformedMimeTypeException e)
		{
			throw new AssertionError(e);
		}
		shadowOf(dashboard.getPackageManager()).addIntentFilterForActivity(target, filter);

		// An ActionBarSherlock MenuBuilder lets the options menu be built without a real action
		// bar.
		MenuBuilder menu = new MenuBuilder(dashboard);
		dashboard.onCreateOptionsMenu(menu);
		ShareActionProvider provider = (ShareActionProvider)menu.findItem(R.id.share).getActionProvider();
		SubMenu targets = new MenuBuilder(dashboard).addSubMenu("share");
		// Fills the submenu with one item per matching activity; the first one is the fake target
		// registered above.
		provider.onPrepareSubMenu(targets);
		// Choosing that item makes the provider start the share intent addressed to its component.
		MenuItem first = targets.getItem(0);
		((MenuBuilder)targets).performItemAction(first, 0);

		Intent shared = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		// Shows the provider kept the app's own share intent and only set the chosen component on
		// it.
		assertEquals(target, shared.getComponent());
		assertEquals(dashboard.getString(R.string.app_name), shared.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text only has to contain the package name, not match a fixed message.
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(dashboard.getPackageName()));
	}
}
