/*
 * Broadcast receiver that takes no action on any intent it receives; it keeps a package-visible
 * reference to a Radio9513 activity.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Radio9513$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio9513 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
