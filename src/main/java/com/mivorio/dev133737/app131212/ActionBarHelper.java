/*
 * Static helpers that every screen calls to build its action bar. A screen's simple class name is
 * looked up in activity_000_classes, and its position there selects the same position in
 * activity_000_titles. That index marks the drop-down's selected entry and picks the title. A
 * position picked in the drop-down is mapped back through the class array to open that module. The
 * common menu sends About to managed dialog 0 and Home to the dashboard's intent.
 */
package com.mivorio.dev133737.app131212;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.Method;

/**
 * The action bar every screen shares: module navigation over the dashboard's entries, the
 * common menu with About, and Up to the dashboard.
 */
public final class ActionBarHelper
{
	/**
	 * Index of this screen in activity_000_classes, or -1 when it is not a module.
	 */
	public static int getNavigationIndex(Activity activity)
	{
		String[] classNames = activity.getResources().getStringArray(R.array.activity_000_classes);
		// Only the simple name is compared, so the array's entries are class names without the
		// package.
		String name = activity.getClass().getSimpleName();
		for(int i = 0; i < classNames.length; i++)
		{
			if(name.equals(classNames[i]))
				return i;
		}
		return -1;
	}

	public static void configure(ActionBar ab, boolean showTitle, boolean homeAsUp)
	{
		ab.setDisplayShowTitleEnabled(showTitle);
		ab.setDisplayHomeAsUpEnabled(homeAsUp);
		ab.setHomeButtonEnabled(homeAsUp);
	}

	/**
	 * A drop-down of the module titles with this screen selected. Picking another opens that
	 * module as the dashboard does. With index -1 the standard title stays.
	 */
	public static void setupNavigation(ActionBar ab, final int index)
	{
		if(index < 0)
			return;
		final Context context = ab.getThemedContext();
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.activity_000_titles, R.layout.sherlock_spinner_item);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ab.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener()
		{
			public boolean onNavigationItemSelected(int position, long itemId)
			{
				// Selecting the entry that is already current, as the call below does, opens
				// nothing, so the screen is not reopened on itself.
				if(position != index)
					openModule(context, position);
				return true;
			}
		});
		ab.setSelectedNavigationItem(index);
	}

	private static void openModule(Context context, int position)
	{
		String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
		// Any failure in this block is swallowed, so the pick opens nothing. That covers an
		// unknown class, a missing runIntent, a missing no-argument constructor and a position
		// past the array.
		try
		{
			// Entries are resolved inside the app's package: the package name, a dot, then the
			// entry.
			Class<?> clazz = Class.forName(context.getPackageName() + "." + classNames[position]);
			// An Activity is started directly. CLEAR_TOP means an instance already on the back
			// stack is brought forward, with the screens above it removed, instead of a second
			// copy being stacked.
			if(Activity.class.isAssignableFrom(clazz))
			{
				Intent i = new Intent(context, clazz);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
			else
			{
				// Any other class needs a no-argument constructor and a declared
				// runIntent(Context), which is handed the context to do the opening.
				Method runIntent = clazz.getDeclaredMethod("runIntent", Context.class);
				runIntent.invoke(clazz.newInstance(), context);
			}
		}
		catch(Exception e)
		{
		}
	}

	public static void selectNavigationItem(ActionBar ab, int index)
	{
		// Only a bar in list mode can take a selection, and the -1 that getNavigationIndex returns
		// for non-modules is ignored.
		if(ab.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST && index >= 0)
			ab.setSelectedNavigationItem(index);
	}

	public static void setTitle(ActionBar ab, String title)
	{
		ab.setTitle(title);
	}

	/**
	 * The module title at index, or the app's name when index is out of range.
	 */
	public static String getTitle(Activity activity, int index)
	{
		String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
		if(index >= 0 && index < titles.length)
			return titles[index];
		return activity.getString(R.string.app_name);
	}

	public static void inflateCommonMenu(MenuInflater inflater, Menu menu)
	{
		inflater.inflate(R.menu.common_options_menu, menu);
	}

	public static boolean handleOptionsItem(Activity activity, MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.about:
			// Dialog id 0 goes through the activity's managed dialogs, so that activity's
			// onCreateDialog decides what is shown.
			activity.showDialog(0);
			return true;
		case android.R.id.home:
			// Home always opens the dashboard; getParentActivityName is not consulted here.
			activity.startActivity(Dashboard_000.createIntent(activity));
			return true;
		default:
			// Returning false lets the caller's own menu handling run for its own items.
			return false;
		}
	}

	public static String getParentActivityName(Activity activity)
	{
		return NavUtils.getParentActivityName(activity);
	}
}
