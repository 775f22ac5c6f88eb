/*
 * Download and playback states of one cached track, carried in CacheItem and sent through a Parcel
 * by name.
 */
package com.mivorio.dev133737.app131212;

/**
 * State of one cached track: its download and its playback.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
