/*
 * Hosts a WebView screen. onCreate configures the action bar and WebView, then loads one of three
 * things, in order of preference: a bundled asset page named by the NAVIGATION_PAGE extra, a saved
 * WebView state, or the URL in R.string.Facebook20406_webview_content. The lifecycle callbacks
 * pause and resume the WebView and cookie syncing and report to ActivityTracker and Analytics. The
 * back key walks the page history before leaving, and the refresh menu item reloads the page.
 */
package com.mivorio.dev133737.app131212;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Facebook20406 extends SherlockActivity
{
	int navigationIndex = -1;
	WebView webView;
	/**
	 * Set only in onCreateOptionsMenu, so the progress methods do nothing until the menu exists.
	 */
	private MenuItem refreshMenuItem;
	private int savedIndex = -1;
	boolean loadedFlag = false;
	boolean showProgress = false;
	boolean geolocationEnabled = false;
	private boolean zoomControlsEnabled = true;
	
	private static HomeAsUpChecker settingsStore = new HomeAsUpChecker();

	/**
	 * Looks up a public no-argument WebView method by name and calls it reflectively, so onPause
	 * and onResume run only where the runtime's WebView declares them; a missing method or a
	 * failing call is ignored.
	 */
	private void invokeWebViewMethod(String name)
	{
		if(webView != null)
		{
			try
			{
				WebView.class.getMethod(name).invoke(webView);
			}
			catch(NoSuchMethodException e)
			{
			}
			catch(IllegalAccessException e)
			{
			}
			catch(InvocationTargetException e)
			{
			}
		}
	}
    
    /**
     * Replaces the refresh item's action view with an indeterminate progress layout;
     * hideProgressIndicator restores the plain item by clearing it.
     */
    protected final void showProgressIndicator()
    {
    	if(refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    	}
    }
    protected final void hideProgressIndicator()
    {
    	if(refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(null);
    	}
    }

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.facebook20406);

        Analytics.init(this);

        if(navigationIndex == -1)
        	navigationIndex = ActionBarHelper.getNavigationIndex(this);
        ActionBar ab = getSupportActionBar();
        if(ab != null)
        {
	        ActionBarHelper.configure(ab, false, settingsStore.shouldUseHomeAsUp(this, "button_grid"));
	        ActionBarHelper.setupNavigation(ab, navigationIndex);
        }

        // The CookieSyncManager instance must exist before onPause and onResume call getInstance
        // on it.
        CookieSyncManager.createInstance(this);
        // webView is used without null checks in onKeyDown and onSaveInstanceState, so the layout
        // must supply R.id.webView1.
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new FacebookChromeClient(this));
        if(geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        	
        }
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Example: package com.mivorio.dev133737.app131212 gives
        // /data/data/com.mivorio.dev133737.app131212/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // setPluginState is only applied above ECLAIR_MR1 (API 7).
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // One flag drives zoom controls, zoom support, overview mode and wide viewport together.
        webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
        webView.getSettings().setSupportZoom(zoomControlsEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
        webView.getSettings().setUseWideViewPort(zoomControlsEnabled);

        webView.setDownloadListener(new DownloadListenerImpl(this));

    	String path = "";
        
        Intent i = getIntent();
        if(i != null)
        {
        	path = i.getStringExtra("com.mivorio.dev133737.app131212.NAVIGATION_PAGE");
        }

        if(path != null && !path.equals(""))
        {
            String uri = "file:///android_asset/Facebook20406" + path;
            webView.loadUrl(uri);
        }
        else
        {
        	// A page extra takes priority over saved state, so a recreated activity started with
        	// that extra reloads the asset instead of its history.
        	if(savedInstanceState != null)
        	{
                webView.restoreState(savedInstanceState);
            }
        	else
        	{
        	    webView.loadUrl(getString(R.string.Facebook20406_webview_content));
        	}
        }
        findViewById(R.id.contentLayout);

        ActivityTracker.setActive(false);

        AdHelper.setupAds(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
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
		ActivityTracker.onStart();

        ActionBarHelper.selectNavigationItem(getSupportActionBar(), navigationIndex);
		Analytics.trackActivityStart(this, "Website");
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
    }

	@Override
    protected void onPause()
	{
		// Tracker calls come before super.onPause, while the WebView pause and the cookie-sync
		// stop come after it; onResume restarts both after super.onResume.
		ActivityTracker.beforePause();
		ActivityTracker.onPause();
		super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();

        ActivityTracker.onResume(this);
	}

	@Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the WebView's history into the bundle that onCreate passes to restoreState.
        webView.saveState(outState);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back first steps through the WebView's history and consumes the key; only when there is
	    // none does the default back handling run.
	    if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
	    {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.inflateCommonMenu(inflater, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        if(showProgress)
        	showProgressIndicator();
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    switch(item.getItemId())
	    {
	    case R.id.refresh:
	    	if(webView != null)
	    	{
	    		webView.reload();
	    	}
	    	// Refresh reports the item as handled even when there is no WebView to reload.
	    	return true;
	    default:
	    	return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	    }
	}
	
}
