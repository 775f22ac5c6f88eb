/*
 * Receives broadcasts for the Radio63396 screen but ignores every intent, so nothing changes when
 * it fires; its radio field is never read here.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Radio63396$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The activity this receiver belongs to
     */
    Radio63396 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to update
    }
}
