/*
 * Receives the ringtone service's result broadcasts for the Radio9500 activity; both the success
 * and the error action are accepted and cause no change.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio9500$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Receives the broadcasts of the ringtone service.
     */

    final Radio9500 radio;

    /**
     * Keeps the activity passed in; onReceive does not use it.
     */
    public Radio9500$SetRingtoneReceiver(Radio9500 component) {
        radio = component;
    }

    /*
     * BroadcastReceiver methods
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do.

        } else if ("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do.
        }

    }
}
