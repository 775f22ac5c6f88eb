/*
 * Shows the home screen as a grid of buttons and turns a click on a grid position into an action
 * chosen by name. onItemClick reads the class name at that position from
 * R.array.activity_000_classes and loads it relative to the app package. It then either starts
 * that class as an Activity, or instantiates it and calls its runIntent method with this activity.
 * gridAdapter is created in onCreate, refreshed in onResume and released in onDestroy.
 */
package com.mivorio.dev133737.app131212;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Dashboard_000 extends SherlockActivity implements AdapterView.OnItemClickListener, ClassNamesProvider
{
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP makes a launch with this intent finish any activities above an
	 * existing dashboard in the task and return to it, rather than stacking a second dashboard.
	 */
	public static Intent createIntent(Context context)
	{
		Intent i = new Intent(context, Dashboard_000.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}
	/**
	 * -1 means not resolved yet; it is filled from ActionBarHelper only in the non-simple branch
	 * of onCreate and passed to selectNavigationItem in onStart.
	 */
	int navigationIndex = -1;
	/**
	 * None of these three flags is assigned elsewhere in this class, so as written onCreate takes
	 * the title-only action bar branch and skips the root-view step, and onCreateOptionsMenu adds
	 * the share item.
	 */
	private boolean simpleActionBar = true;
	private boolean showRootView = false;
	private boolean showShareMenu = true;
	
	private ImageView backgroundImage;
	private static HomeAsUpChecker settingsStore = new HomeAsUpChecker();
	
	@Override
    public String[] getClassNamesArray(Context context)
    {
		// Returns the same array that onItemClick indexes by grid position, so its order defines
		// which target each button opens.
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}
	public int getClassNamesArrayResId()
	{
		return R.array.activity_000_classes;
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_000_layout);
        Analytics.init(this);
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
        	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);  
        }
        
		ActionBar ab = getSupportActionBar();
		if(ab != null)
		{
			if(simpleActionBar)
			{
				ActionBarHelper.configure(ab, true, false);
				ActionBarHelper.setTitle(ab, getString(R.string.app_name));
				ab.setHomeButtonEnabled(false);
			}
			else
			{
		        if(navigationIndex == -1)
		        	navigationIndex = ActionBarHelper.getNavigationIndex(this);
		        ActionBarHelper.configure(ab, false, settingsStore.shouldUseHomeAsUp(this, "button_grid"));
				ActionBarHelper.setupNavigation(ab, navigationIndex);
			}
		}

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null)
        {
        	BackgroundImageHelper.init(this);
        	BackgroundImageHelper.setImage(backgroundImage, getResources(), R.drawable.dashboard_000_background_image);
        }

        GridView gridview = (GridView) findViewById(R.id.gridview);
        if(gridview != null)
        {
        	Resources r = getResources();
        	// When resources are available the column count comes from
        	// R.integer.dashboard_button_columns; otherwise a LayoutListener on this activity is
        	// registered to run after layout.
        	if(r != null)
        	{
        		gridview.setNumColumns(r.getInteger(R.integer.dashboard_button_columns));
        	}
        	else
        	{
        	    gridview.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        	}

            // onResume and onDestroy use gridAdapter without a null check, so the layout must
            // supply R.id.gridview.
            gridAdapter = new DashboardAdapter(this);
        	gridview.setAdapter(gridAdapter);
            gridview.setOnItemClickListener(this);
        }
        
        if(showRootView)
        {
	        findViewById(R.id.RootView);
	        ActivityTracker.onRootViewFound();
        }

        AdHelper.setupAds(this);
    }
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		// Id 0 is the About dialog and other ids go to the base class; a created dialog is reused
		// for later shows, so onPrepareDialog refreshes its analytics notice each time.
		switch(id)
		{
		case 0:
			dialog = AboutDialogs.createAboutDialog(this); 
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch(id)
		{
		case 0:
			AboutDialogs.refreshAnalyticsNotice(dialog);
			break;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if(!simpleActionBar)
		{
			ActionBarHelper.selectNavigationItem(getSupportActionBar(), navigationIndex);
		}
		Analytics.trackActivityStart(this, "Dashboard (Button Grid)");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ActivityTracker.onStop();
		Analytics.trackActivityStop(this);
	}
	
	@Override
    protected void onDestroy()
    {
		ActivityTracker.onDestroy();
		super.onDestroy();
		// The adapter is released after super.onDestroy; the image view's drawables are then
		// cleared and the field dropped so the activity no longer holds them.
		gridAdapter.release();
		if(backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

	@Override
    protected void onPause()
	{
		ActivityTracker.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gridAdapter.refresh(this);
		ActivityTracker.onResume(this);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		if(showShareMenu)
		{
			inflater.inflate(R.menu.dashboard_options_menu, menu);
			// The share item's provider gets a history file name and the intent from
			// IntentHelper.createShareIntent; the common menu is added whether or not sharing is
			// shown.
			MenuItem shareItem = menu.findItem(R.id.share); 
			if(shareItem != null)
			{
		        ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
		        provider.setShareHistoryFileName("share_history.xml");
			    provider.setShareIntent(IntentHelper.createShareIntent(this));
			}
		}
		ActionBarHelper.inflateCommonMenu(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    switch(item.getItemId())
	    {
	    default:
	    	// Every item goes first to ActionBarHelper; only when it returns false does the base
	    	// class handle it.
	    	return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	    }
	}
	
	private DashboardAdapter gridAdapter = null;
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        // Example: class name Foo at the clicked position becomes
        // com.mivorio.dev133737.app131212.Foo for Class.forName, so names in the array are
        // relative to the package. Positions at or past the end of the class array do nothing.
        String[] titleArray = getResources().getStringArray(R.array.activity_000_titles);
    	String[] classNamesArray = getResources().getStringArray(R.array.activity_000_classes);
    	String analyticsTitle = titleArray[position];
    	if(position < classNamesArray.length)
    	{
            String packageName = getPackageName();
    		String className = classNamesArray[position];
    		
    		Class<?> activityClass = Activity.class;
    		String fullClassName = packageName + "." + className;
    		try
    		{
    			Class<?> clazz = Class.forName(fullClassName);
    			
    			// Is this class derived from Activity?
    			if(activityClass.isAssignableFrom(clazz))
    			{
    				// Activity subclasses are started with CLEAR_TOP; this path records no
    				// analytics click.
    				Intent i = new Intent(this, clazz);
            	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			startActivity(i);				
    			}
    			else
    			{
    				// Some other kind of object, instantiate it and call the runIntent method.
    				// This allows activity classes to write custom intent code.
    				Object obj = clazz.newInstance();
    				// getDeclaredMethods lists only methods declared on the class itself, not
    				// inherited ones; each one named runIntent is invoked with this activity as
    				// its argument, and the click is tracked only when that call returns without
    				// throwing.
    				final Method[] methods = clazz.getDeclaredMethods();
    				for(Method m : methods)
    				{
    					if(m.getName().equals("runIntent"))
    					{
    						try
    						{
    							m.invoke(obj, this);
    							Analytics.trackItemClick(analyticsTitle);
    						}
    						catch(InvocationTargetException e)
    						{
    						}
    					}
    				}
    			}
    		}
    		catch(ClassNotFoundException e)
    		{
    		}
    		catch(InstantiationException e)
    		{
    		}
    		catch(IllegalAccessException e)
    		{
    		}
			
    	}
    }
}
