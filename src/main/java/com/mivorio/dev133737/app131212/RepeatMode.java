/*
 * Playback repeat options: no repeat, the current track, or the whole list.
 */
package com.mivorio.dev133737.app131212;

public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
