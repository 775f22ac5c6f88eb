/*
 * Receives the ringtone service's success and error broadcasts, registered by the activity in
 * onStart, and takes no action for either result.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio9513$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio9513 activity;

    public Radio9513$SetRingtoneReceiver(Radio9513 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Both actions must stay in the filter built in onStart to be delivered here.
        if ("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Do nothing
        } else if ("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR".equals(action)) {
            // Do nothing
        }
    }
}
