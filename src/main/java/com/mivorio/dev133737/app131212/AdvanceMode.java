/*
 * Passed to Playlist.next so that an automatic advance can be told apart from a manual skip.
 */
package com.mivorio.dev133737.app131212;

/**
 * AUTOMATIC when a track ends by itself, MANUAL when the user asks for the next one.
 */
public enum AdvanceMode {
    AUTOMATIC,
    MANUAL
}
