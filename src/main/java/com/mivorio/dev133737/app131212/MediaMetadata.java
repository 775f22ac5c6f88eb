/*
 * Immutable holder of four tags, copied out of a MetadataBuilder. empty() hands out one shared
 * instance built from an untouched builder.
 */
package com.mivorio.dev133737.app131212;

/**
 * Tags of a file or bundled track.
 */
public final class MediaMetadata {
    /**
     * Built once at class load from a fresh builder, so every field holds that builder's defaults.
     */
    private static final MediaMetadata EMPTY = new MetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;

    /**
     * Reads the builder's fields once; later changes to the builder do not reach this object.
     */
    MediaMetadata(MetadataBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
    }

    /**
     * The one shared "no tags" instance, compared by identity.
     */
    public static MediaMetadata empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
