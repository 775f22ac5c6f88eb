/*
 * Classifies a playlist entry's source so callers can tell live streams and bundled assets apart.
 * parse turns a track_types name into a constant and never fails, falling back to URI.
 */
package com.mivorio.dev133737.app131212;

/**
 * Kind of a playlist entry, named in a station's track_types array. URI is a remote file that can
 * be downloaded, STREAM a live stream, ASSET a file bundled in the playlist's asset folder and
 * PLAYLIST a .pls or .m3u document that the playlist manager reads into its streams.
 */
public enum AudioSourceType {
    URI,
    STREAM,
    ASSET,
    PLAYLIST;

    public boolean isLiveStream() {
        return this == STREAM;
    }

    public boolean isLocal() {
        return this == ASSET;
    }

    /**
     * Case-insensitive; an unknown name gives URI.
     */
    static AudioSourceType parse(String name) {
        // Matching trims the name and ignores case, so " Stream " gives STREAM. Null is compared
        // as empty text, which names no constant, so it gives URI.
        for (AudioSourceType type : values()) {
            if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                return type;
            }
        }
        return URI;
    }
}
