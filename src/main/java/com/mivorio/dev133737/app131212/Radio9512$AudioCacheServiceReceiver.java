/*
 * Declares a broadcast receiver that holds a Radio9512 reference, but its onReceive body is empty,
 * so any intent delivered to it is ignored.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio9512$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio9512 activity;

	@Override
	public void onReceive(
			final Context context,
			final Intent intent)
	{
	}
}
