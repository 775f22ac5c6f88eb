package com.mivorio.dev133737.app131212;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the outside analytics service, which can't be had here. Every call does nothing;
 * analytics is off, so the About dialog shows no notice.
 */
public final class Analytics
{
	public static void init(Context context)
	{
	}

	public static void trackActivityStart(Activity activity, String name)
	{
	}

	public static void trackActivityStop(Activity activity)
	{
	}

	public static void trackEvent(String category, String action, String label)
	{
	}

	public static void trackItemClick(String title)
	{
	}

	public static void trackAction(String action)
	{
	}

	public static boolean isEnabled()
	{
		return false;
	}

	public static boolean shouldShowNotice(Context context)
	{
		return false;
	}
}
