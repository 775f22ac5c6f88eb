/*
 * Pairs each MediaPlayer call with the set of player states in which it may be made, and with
 * whether making it should be remembered. A caller can check isAllowedIn(state) before a call and
 * shouldRecord() after it.
 */
package com.mivorio.dev133737.app131212;

import java.util.EnumSet;

import static com.mivorio.dev133737.app131212.PlayerState.ERROR;
import static com.mivorio.dev133737.app131212.PlayerState.IDLE;
import static com.mivorio.dev133737.app131212.PlayerState.INITIALIZED;
import static com.mivorio.dev133737.app131212.PlayerState.PAUSED;
import static com.mivorio.dev133737.app131212.PlayerState.PLAYBACK_COMPLETED;
import static com.mivorio.dev133737.app131212.PlayerState.PREPARED;
import static com.mivorio.dev133737.app131212.PlayerState.STARTED;
import static com.mivorio.dev133737.app131212.PlayerState.STOPPED;

/**
 * MediaPlayer calls and the player states in which each is valid (the MediaPlayer state
 * diagram). Queries are not recorded as the wrapper's last action.
 */
public enum MediaAction {
    /**
     * Allowed in no state, so isAllowedIn is always false for it.
     */
    NONE(false, EnumSet.noneOf(PlayerState.class)),
    START(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    PAUSE(true, EnumSet.of(STARTED, PAUSED, PLAYBACK_COMPLETED)),
    STOP(true, EnumSet.of(PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED)),
    SEEK_TO(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    PREPARE_ASYNC(true, EnumSet.of(INITIALIZED, STOPPED)),
    SET_DATA_SOURCE(true, EnumSet.of(IDLE)),
    SET_VOLUME(true, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    SET_LOOPING(true, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    /**
     * The two queries are left out of ERROR and are not recorded, unlike the setters beside them.
     */
    IS_PLAYING(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    GET_CURRENT_POSITION(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    /**
     * RESET and RELEASE are the only actions this table allows in ERROR, since they alone use
     * allOf.
     */
    RESET(true, EnumSet.allOf(PlayerState.class)),
    RELEASE(true, EnumSet.allOf(PlayerState.class));

    /**
     * False for NONE and the two queries, true for every call that changes the player.
     */
    private final boolean record;
    private final EnumSet<PlayerState> allowed;

    MediaAction(boolean record, EnumSet<PlayerState> allowed) {
        this.record = record;
        this.allowed = allowed;
    }

    boolean shouldRecord() {
        return record;
    }

    /**
     * Plain set membership. e.g. START in STOPPED is false, because STOPPED is only in the sets of
     * STOP, PREPARE_ASYNC, the setters and the queries.
     */
    boolean isAllowedIn(PlayerState state) {
        return allowed.contains(state);
    }
}
