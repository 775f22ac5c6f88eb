/*
 * A broadcast receiver whose onReceive ignores every broadcast, so cache status broadcasts
 * delivered to it change nothing on screen.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio9505$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio9505 activity;

	@Override
    public void onReceive(Context context, Intent intent) {
        // Cache status changes are not shown in this list.
    }
}
