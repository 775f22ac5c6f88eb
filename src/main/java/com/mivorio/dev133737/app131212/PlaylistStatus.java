/*
 * Loading, expanding and saving each have an in-progress value and outcome values; receivers turn
 * a status name from a broadcast extra back into a value with valueOf.
 */
package com.mivorio.dev133737.app131212;

/**
 * What a playlist manager is doing or last did; kept by name in its SharedPreferences.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
