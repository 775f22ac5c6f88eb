/*
 * Maps the stored "player_type" string to a PlayerType with valueOf; a missing key gives STREAM,
 * and a stored name that matches no constant throws IllegalArgumentException.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player type chosen in the default preferences; streaming unless set.
 */
public final class PodcastPreferences {
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("player_type", PlayerType.STREAM.name()));
    }
}
