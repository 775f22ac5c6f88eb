/*
 * Keeps the Radio31953 that created it. Its onReceive reads the incoming action and compares it
 * with the RINGTONE_SET and ERROR names of SetRingtoneService, the two actions its filter in
 * onStart admits.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives RINGTONE_SET and ERROR results from SetRingtoneService. onStart registers it and onStop
 * unregisters it.
 */
public class Radio31953$SetRingtoneReceiver extends BroadcastReceiver
{


    public Radio31953$SetRingtoneReceiver(Radio31953 activity)
    {
        this.activity = activity;
    }

    final Radio31953 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.mivorio.dev133737.app131212.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev133737.app131212.SetRingtoneService.ERROR".equals(action);
        }
    }

}
