/*
 * Holds two public static counters and an isEnabled check that always returns false.
 */
package com.mivorio.dev133737.app131212;

public final class PlaybackFlags {
    public static int counterOne = 0;
    public static int counterTwo = 0;

    public static boolean isEnabled() {
        return false;
    }
}
