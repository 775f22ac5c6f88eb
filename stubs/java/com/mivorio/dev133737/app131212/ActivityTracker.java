package com.mivorio.dev133737.app131212;

import android.app.Activity;

/**
 * Stand-in for the outside SDK's lifecycle hooks, which can't be had here. Every call does
 * nothing.
 */
public final class ActivityTracker
{
	public static void onCreate()
	{
	}

	public static void onStart()
	{
	}

	public static void onRestart()
	{
	}

	public static void onResume(Activity activity)
	{
	}

	public static void beforePause()
	{
	}

	public static void onPause()
	{
	}

	public static void onStop()
	{
	}

	public static void onDestroy()
	{
	}

	public static void onBackPressed(Activity activity)
	{
	}

	public static void setActive(boolean active)
	{
	}

	public static void onRootViewFound()
	{
	}
}
