/*
 * Holds three int tables, one each for PlaylistStatus, PlaybackState and RepeatMode. Each table is
 * indexed by a constant's ordinal and holds a fixed case number starting at 1. A switch can branch
 * on table[value.ordinal()], so its cases do not depend on the order in which the enum declares
 * its constants. The tables are filled once, during class initialization.
 */
package com.mivorio.dev133737.app131212;

/** Ordinal lookup tables for switch statements over PlaylistStatus, PlaybackState and RepeatMode.
 */
final class ErrorStateSwitchMap {
    /**
     * Sized by values().length, so every constant has a slot, and constants not listed below read
     * as 0. Java runs static initializers in text order, so this array exists before the static
     * block writes to it.
     */
    static final int[] $SwitchMap$com$mivorio$dev133737$app131212$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev133737$app131212$RepeatMode;

    static {
        try {
            // Each store has its own try. If a named constant is absent from the enum loaded at
            // run time, the NoSuchFieldError leaves only that slot at 0, and the other entries are
            // still filled.
            $SwitchMap$com$mivorio$dev133737$app131212$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev133737$app131212$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev133737$app131212$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev133737$app131212$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev133737$app131212$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev133737$app131212$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev133737$app131212$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev133737$app131212$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
