/*
 * Listens for the ringtone service's result broadcasts; both the set and the error action are
 * matched, and neither changes anything on screen.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio9505$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio9505 activity;

    public Radio9505$SetRingtoneReceiver(Radio9505 activity) {
		super();
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do.
        } else
            if ("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do.
            }
    }
}
