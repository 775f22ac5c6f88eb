/*
 * Registered for the ringtone service's RINGTONE_SET and ERROR broadcasts, but onReceive only
 * compares the action with those names and takes no action on the result, so the activity is left
 * unchanged.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


public class Radio9512$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio9512 activity;

	public Radio9512$SetRingtoneReceiver(Radio9512 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(
			final Context context,
			final Intent intent)
	{
		String action = intent.getAction();
		if (!"com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev133737.app131212.SetRingtoneService.ERROR".equals(action);
		}
	}

	}
