package com.mivorio.dev133737.app131212;

import android.app.Activity;

/**
 * Stand-in for the outside ad service, which can't be had here: it shows no ads.
 */
public final class AdHelper
{
	public static void setupAds(Activity activity)
	{
	}
}
