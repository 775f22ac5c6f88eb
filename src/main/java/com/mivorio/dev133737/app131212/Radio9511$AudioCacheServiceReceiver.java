package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver holding its screen in the activity field; onReceive does nothing with it.
 */
public class Radio9511$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	Radio9511 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
