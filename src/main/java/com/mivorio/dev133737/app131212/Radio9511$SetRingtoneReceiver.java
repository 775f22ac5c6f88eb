/*
 * Receives the ringtone service's success and error broadcasts; both are accepted and neither
 * changes the screen or the activity's state.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio9511$SetRingtoneReceiver extends BroadcastReceiver 
{
	final Radio9511 activity;

	public Radio9511$SetRingtoneReceiver(final Radio9511 activity) 
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET".equals(action)) 
		{
			// Nothing to do.
		}
		else if ("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR".equals(action))
		{
			// Nothing to do.
		}
	}
}
