/*
 * Listens for the ringtone service's success and error broadcasts and leaves the UI unchanged for
 * both. The activity registers it in onStart and unregisters it in onStop, together with its other
 * receivers.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives updates from the SetRingtoneService.
 */
public class Radio63386$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * The activity to notify on message receipt
     */
    final Radio63386 radio;

    /**
     * Attaches the receiver to the specified controller
     *
     * @param owner
     *            Activity to update upon receipt of a broadcast message
     */
    public Radio63386$SetRingtoneReceiver(final Radio63386 owner) {
        super();
        radio = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action;

        action = intent.getAction();
        if ("com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No feedback is shown
        } else if ("com.mivorio.dev133737.app131212.SetRingtoneService.ERROR".equals(action)) {
            // No feedback is shown
        }
    }
}
