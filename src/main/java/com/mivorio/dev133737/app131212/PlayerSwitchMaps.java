/*
 * Three static int tables, indexed by enum ordinal, are filled once when the class initializes. A
 * switch reads table[constant.ordinal()] and branches on the number stored there, so 0 matches no
 * listed case.
 */
package com.mivorio.dev133737.app131212;

/**
 * Lookup tables from enum ordinals to fixed case numbers, so switches on PlaylistStatus,
 * PlaybackState and RepeatMode keep their case labels even if the constants are reordered.
 */
final class PlayerSwitchMaps {
    /**
     * The table is sized from values().length, so every ordinal is a valid index. Only
     * ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1, 2 and 3, and any other PlaylistStatus
     * reads 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev133737$app131212$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev133737$app131212$RepeatMode;

static 
{
    // Each store sits in its own try. If a constant is missing from the enum at run time, the
    // NoSuchFieldError skips only that entry, which stays 0 while the others are still filled.
    try
    {
        $SwitchMap$com$mivorio$dev133737$app131212$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch(NoSuchFieldError e) { }
    try
    {
        $SwitchMap$com$mivorio$dev133737$app131212$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch(NoSuchFieldError e) { }
    try
    {
        $SwitchMap$com$mivorio$dev133737$app131212$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch(NoSuchFieldError e) { }

    // Preparing, Stopped, Playing and Paused map to 1 through 4. For example, a switch on Paused
    // reads its ordinal slot and finds 4.
    $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState = new int[PlaybackState.values().length];
    try
    {
        $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch(NoSuchFieldError e) { }
    try
    {
        $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch(NoSuchFieldError e) { }
    try
    {
        $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch(NoSuchFieldError e) { }
    try
    {
        $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch(NoSuchFieldError e) { }

    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3, and any other RepeatMode constant reads 0.
    $SwitchMap$com$mivorio$dev133737$app131212$RepeatMode = new int[RepeatMode.values().length];
    try
    {
        $SwitchMap$com$mivorio$dev133737$app131212$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch(NoSuchFieldError e) { }
    try
    {
        $SwitchMap$com$mivorio$dev133737$app131212$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch(NoSuchFieldError e) { }
    try
    {
        $SwitchMap$com$mivorio$dev133737$app131212$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch(NoSuchFieldError e) { }
} 
}
