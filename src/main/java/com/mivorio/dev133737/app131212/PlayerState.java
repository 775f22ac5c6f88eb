/*
 * Lifecycle states that the wrapper tracks and passes to MediaAction.isAllowedIn.
 */
package com.mivorio.dev133737.app131212;

public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED;
}
