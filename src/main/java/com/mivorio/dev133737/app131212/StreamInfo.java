/*
 * Holds an immutable snapshot of a station server's status. The constructor copies each field from
 * a ConfigBuilder, and callers read the values only through getters. empty() always returns the
 * same instance, built once from an untouched builder.
 */
package com.mivorio.dev133737.app131212;

/**
 * A station server's status (its 7.html page): listeners now, status (1 online, 0 offline), peak
 * and maximum listeners, unique listeners, bitrate and the current song title. ConfigBuilder
 * holds the six figures in that order.
 */
public final class StreamInfo {
    /**
     * Built from a fresh builder, so its fields hold whatever values ConfigBuilder starts with.
     */
    private static final StreamInfo EMPTY = new ConfigBuilder().build();

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Package-private, so code outside the package can't construct one directly.
     */
    StreamInfo(ConfigBuilder builder) {
        currentListeners = builder.currentListeners;
        status = builder.status;
        peakListeners = builder.peakListeners;
        maxListeners = builder.maxListeners;
        uniqueListeners = builder.uniqueListeners;
        bitrate = builder.bitrate;
        songTitle = builder.songTitle;
    }

    /**
     * The one shared "no information" instance, compared by identity.
     */
    public static StreamInfo empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any non-zero status counts as online, not just 1.
     */
    public boolean isOnline() {
        return status != 0;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
