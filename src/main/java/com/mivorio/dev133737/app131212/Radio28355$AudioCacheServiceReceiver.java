/*
 * Receiver type that holds an activity field, but its onReceive handler does no work for any
 * broadcast it is given.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio28355$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Radio28355 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
