package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts. onReceive ignores every intent.
 */
public class Radio9500$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio9500 radio;

    /*
     * BroadcastReceiver methods
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts are not acted upon here.
    }
}
