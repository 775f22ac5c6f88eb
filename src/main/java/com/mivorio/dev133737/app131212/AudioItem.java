/*
 * An immutable playlist track, built from an AudioItemBuilder or read back from a Parcel. Its
 * parcel form is the eight strings in field order, then the source type's name, then the duration.
 * The Parcel constructor must read in exactly that order. Two tracks match on location and type
 * only. The type alone decides whether a track is an asset, can be cached, or is remote.
 */
package com.mivorio.dev133737.app131212;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry. Its location (getUri) is the stream or file URL, or an asset file name
 * relative to the playlist's folder, and is also the download cache's key.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();
    /**
     * Built once with the builder's defaults and returned by every empty() call.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String id;
    final String title;
    final String description;
    final String artist;
    final String album;
    final String year;
    final String source;
    final String artwork;
    final AudioSourceType type;
    final int duration;

    AudioItem(AudioItemBuilder builder) {
        id = builder.id;
        title = builder.title;
        description = builder.description;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        source = builder.source;
        artwork = builder.artwork;
        type = builder.type;
        duration = builder.duration;
    }

    AudioItem(Parcel parcel) {
        id = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        artist = parcel.readString();
        album = parcel.readString();
        year = parcel.readString();
        source = parcel.readString();
        artwork = parcel.readString();
        // The type travels by its name, so a parcel holding a name no longer in AudioSourceType
        // makes valueOf throw IllegalArgumentException.
        type = AudioSourceType.valueOf(parcel.readString());
        duration = parcel.readInt();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(artist);
        parcel.writeString(album);
        parcel.writeString(year);
        parcel.writeString(source);
        parcel.writeString(artwork);
        // A null type throws here, so every item that is parcelled needs a type.
        parcel.writeString(type.name());
        parcel.writeInt(duration);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A shared item with the builder's defaults.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Same track: same location and type. The title is not compared, because the player rebuilds
     * its current item with the stream's title.
     */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        // Either side null gives false, so a track never matches an absent current item.
        return a != null && b != null && a.source.equals(b.source) && a.type == b.type;
    }

    public boolean isSameAs(AudioItem other) {
        return isSameItem(this, other);
    }

    public String getId() {
        return id;
    }

    public String getUri() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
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

    public AudioSourceType getSourceType() {
        return type;
    }

    public boolean isAsset() {
        return type == AudioSourceType.ASSET;
    }

    /**
     * A remote file that can be downloaded into the cache.
     */
    public boolean isCacheable() {
        return type == AudioSourceType.URI;
    }

    /**
     * Anything not bundled with the app; its location is worth showing or sharing.
     */
    public boolean isRemote() {
        // Example: every non-asset type counts as remote, but only URI is cacheable, so any other
        // remote type is shown and shared but never downloaded.
        return type != AudioSourceType.ASSET;
    }
}
