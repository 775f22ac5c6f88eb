/*
 * Mutable playlist model: station fields, a track list, a cursor (currentIndex, -1 for none) and
 * the play modes. next and previous move the cursor according to playlistMode and repeatMode. The
 * package-private fields let PlaylistExpander and PlaylistFile fill an instance in directly, and
 * Parcelable carries it between components.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station's playlist: its tracks, the current index and the play modes. The id is the folder
 * given to the builder, so it survives the playlist manager's expansion.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();
    /**
     * One generator shared by all playlists, used only by shuffle.
     */
    private static final Random random = new Random();

    String id = "";
    String title = "";
    String description = "";
    String url = "";
    String image = "";
    int flags;
    AudioSourceType type = AudioSourceType.URI;
    String group = "";
    String ownerClass = "";
    AdvanceMode advanceMode = AdvanceMode.AUTOMATIC;
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * -1 means no current track; getCurrentItem then returns null.
     */
    int currentIndex = -1;
    PlaybackState state = PlaybackState.Stopped;
    final List<AudioItem> tracks = new ArrayList<AudioItem>();

    Playlist() {
    }

    /**
     * Must read the fields in exactly writeToParcel's order. Enums travel by name, and valueOf
     * throws if a name no longer exists.
     */
    Playlist(Parcel parcel) {
        id = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        url = parcel.readString();
        image = parcel.readString();
        flags = parcel.readInt();
        type = AudioSourceType.valueOf(parcel.readString());
        group = parcel.readString();
        ownerClass = parcel.readString();
        advanceMode = AdvanceMode.valueOf(parcel.readString());
        playlistMode = PlaylistMode.valueOf(parcel.readString());
        repeatMode = RepeatMode.valueOf(parcel.readString());
        currentIndex = parcel.readInt();
        state = PlaybackState.valueOf(parcel.readString());
        // The count written before the tracks drives this loop, and each AudioItem reads its own
        // fields.
        for (int i = parcel.readInt(); i > 0; i--) {
            tracks.add(new AudioItem(parcel));
        }
    }

    public void writeToParcel(Parcel parcel, int parcelFlags) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(url);
        parcel.writeString(image);
        parcel.writeInt(flags);
        // name() here pairs with valueOf in the Parcel constructor.
        parcel.writeString(type.name());
        parcel.writeString(group);
        parcel.writeString(ownerClass);
        parcel.writeString(advanceMode.name());
        parcel.writeString(playlistMode.name());
        parcel.writeString(repeatMode.name());
        parcel.writeInt(currentIndex);
        parcel.writeString(state.name());
        parcel.writeInt(tracks.size());
        for (AudioItem track : tracks) {
            track.writeToParcel(parcel, parcelFlags);
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * True when some entry is a playlist document (.pls or .m3u) that the manager must fetch and
     * read; such a station is built in the background.
     */
    public static boolean isExpandable(Context context, int typesId, int filesId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesId);
        String[] files = resources.getStringArray(filesId);
        // types may be shorter than files; a missing type is passed as null.
        for (int i = 0; i < files.length; i++) {
            if (PlaylistExpander.isPlaylistDocument(files[i], i < types.length ? types[i] : null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Playlists keep no cached state, so there is nothing to clear before a comparison.
     */
    public static void clearCache() {
    }

    public String getId() {
        return id;
    }

    public String getFolder() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public int getFlags() {
        return flags;
    }

    public AudioSourceType getType() {
        return type;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Returns the live list, so any change made through it goes straight into the playlist.
     */
    public List<AudioItem> getTracks() {
        return tracks;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /**
     * Null for an index out of range.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            // Matches with AudioItem.isSameItem rather than equals. The first match wins, and -1
            // means none matched.
            if (AudioItem.isSameItem(tracks.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            // Exact string match on the uri; the first match wins.
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // No range check is made. An index out of range makes getCurrentItem return null.
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        state = playbackState;
    }

    /**
     * Moves to the next track. A track repeating itself stays when it ends by itself; shuffle
     * picks another track at random; past the end, ALL_TRACKS and a user's request wrap round,
     * otherwise there is no current track.
     */
    public void next(AdvanceMode mode) {
        int count = tracks.size();
        // With an empty playlist the cursor stays where it is.
        if (count == 0) {
            return;
        }
        // ONE_TRACK repeats only on automatic advance with a valid current track. A manual next
        // still moves on.
        if (repeatMode == RepeatMode.ONE_TRACK && mode == AdvanceMode.AUTOMATIC && isValidIndex(currentIndex)) {
            return;
        }
        // Shuffle with two or more tracks keeps drawing until the result differs from the current
        // index, e.g. 3 tracks at index 1 ends on 0 or 2. From -1 the first draw is kept, and a
        // single track falls through to sequential stepping.
        if (playlistMode == PlaylistMode.SHUFFLE && count > 1) {
            int index;
            do {
                index = random.nextInt(count);
            } while (index == currentIndex);
            currentIndex = index;
        } else if (currentIndex + 1 < count) {
            currentIndex++;
        } else {
            // Past the end, e.g. 3 tracks at index 2: OFF with automatic advance gives -1 and
            // playback has no current track, while ALL_TRACKS or MANUAL gives 0.
            currentIndex = (repeatMode == RepeatMode.ALL_TRACKS || mode == AdvanceMode.MANUAL) ? 0 : -1;
        }
    }

    /**
     * Moves to the previous track; before the first, ALL_TRACKS wraps to the last.
     */
    public void previous() {
        if (tracks.isEmpty()) {
            return;
        }
        // From -1 or 0 the else branch runs: ALL_TRACKS goes to the last track, anything else to
        // track 0.
        if (currentIndex > 0) {
            currentIndex--;
        } else {
            currentIndex = repeatMode == RepeatMode.ALL_TRACKS ? tracks.size() - 1 : 0;
        }
    }

    /**
     * The same station's playlist: same id.
     */
    public boolean isSameAs(Playlist other) {
        // Compares ids only, so two separately built copies of one station count as the same.
        return other != null && id.equals(other.id);
    }

    /**
     * The very same playlist object.
     */
    public boolean isIdenticalTo(Object other) {
        return this == other;
    }
}
