/*
 * Fluent builder for MediaMetadata. Each setter maps null to "", so none of the six fields is ever
 * null.
 */
package com.mivorio.dev133737.app131212;

public final class MetadataBuilder {

    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";

    /**
     * Hands the builder itself to MediaMetadata, which reads these six fields. Building again
     * after further setters reflects the new values.
     */
    public final MediaMetadata build() {
        return new MediaMetadata(this);
    }

    public final MetadataBuilder setTitle(String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    public final MetadataBuilder setArtist(String artist) {
        this.artist = artist == null ? "" : artist;
        return this;
    }

    public final MetadataBuilder setAlbum(String album) {
        this.album = album == null ? "" : album;
        return this;
    }

    public final MetadataBuilder setYear(String year) {
        this.year = year == null ? "" : year;
        return this;
    }

    public final MetadataBuilder setDuration(String duration) {
        this.duration = duration == null ? "" : duration;
        return this;
    }

    public final MetadataBuilder setGenre(String genre) {
        this.genre = genre == null ? "" : genre;
        return this;
    }
}
