/*
 * Collects entries first and turns them into a Playlist on build(). Station fields go straight
 * into the playlist, while tracks wait in entries. build copies entries into playlist.tracks, and
 * only when there is no Context does it replace PLAYLIST entries with fetched streams. state moves
 * from PENDING to RUNNING to FINISHED, or to CANCELLED at any point; it is volatile so the loops
 * see a cancel made on another thread.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a Playlist. The screens use the (Context) form to build a station from its four arrays
 * at once; the playlist managers use the (id, title) form in the background, where build() also
 * fetches each playlist document (.pls or .m3u) and puts the streams it lists in its place, and
 * returns null when a document can't be read. cancel() may come from another thread; build()
 * checks it between entries and then returns null.
 */
public final class PlaylistExpander {
    /**
     * Ten seconds, used by expand for both the connect timeout and each read.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final Context context;
    /**
     * Filled by the setters and returned by build itself, not a copy.
     */
    private final Playlist playlist = new Playlist();
    private final List<AudioItem> entries = new ArrayList<AudioItem>();
    private volatile TaskState state = TaskState.PENDING;

    public PlaylistExpander(Context context) {
        this.context = context;
    }

    /**
     * With no context, build downloads playlist documents, so this form must be built off the UI
     * thread, where network access throws.
     */
    public PlaylistExpander(String id, String title) {
        this.context = null;
        playlist.id = id;
        playlist.title = title;
    }

    /**
     * Overwrites the id set by the constructor, since the id doubles as the folder.
     */
    public PlaylistExpander setFolder(String folder) {
        playlist.id = folder;
        return this;
    }

    public PlaylistExpander setDescription(String description) {
        playlist.description = description;
        return this;
    }

    public PlaylistExpander setUrl(String url) {
        playlist.url = url;
        return this;
    }

    public PlaylistExpander setImage(String image) {
        playlist.image = image;
        return this;
    }

    public PlaylistExpander setFlags(int flags) {
        playlist.flags = flags;
        return this;
    }

    public PlaylistExpander setType(AudioSourceType type) {
        playlist.type = type;
        return this;
    }

    public PlaylistExpander setGroup(String group) {
        playlist.group = group;
        return this;
    }

    public PlaylistExpander setOwnerClass(String ownerClass) {
        playlist.ownerClass = ownerClass;
        return this;
    }

    public PlaylistExpander setAdvanceMode(AdvanceMode mode) {
        playlist.advanceMode = mode;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode mode) {
        playlist.playlistMode = mode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode mode) {
        playlist.repeatMode = mode;
        return this;
    }

    public PlaylistExpander setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources resources = context.getResources();
        return setTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
                resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
    }

    /**
     * Appends one entry for each index of the four arrays.
     */
    public PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // titles, descriptions and types must each be at least as long as files, or the loop
        // throws ArrayIndexOutOfBoundsException. Both id and source take the file path.
        for (int i = 0; i < files.length; i++) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.id = files[i];
            builder.source = files[i];
            builder.title = titles[i];
            builder.description = descriptions[i];
            // e.g. a file ending in .m3u becomes PLAYLIST whatever its type string says. Otherwise
            // the type string picks the kind.
            builder.type = isPlaylistDocument(files[i], types[i]) ? AudioSourceType.PLAYLIST : AudioSourceType.parse(types[i]);
            entries.add(builder.build());
        }
        return this;
    }

    /**
     * Appends the tracks an outline playlist already holds.
     */
    public PlaylistExpander setTracks(List<AudioItem> tracks) {
        // Added as they are. A PLAYLIST entry among them is still expanded by build when there is
        // no context.
        entries.addAll(tracks);
        return this;
    }

    public Playlist build() {
        // A cancel before build starts returns null without doing any work.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;
        for (AudioItem entry : entries) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            // With a Context (the screens' form), PLAYLIST entries stay single entries and are
            // never fetched.
            if (context == null && entry.type == AudioSourceType.PLAYLIST) {
                List<AudioItem> streams = expand(entry);
                // One unreadable document fails the whole build.
                if (streams == null) {
                    return null;
                }
                playlist.tracks.addAll(streams);
            } else {
                playlist.tracks.add(entry);
            }
        }
        // Catches a cancel that lands during the last entry, so a partial playlist is not
        // returned.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.FINISHED;
        return playlist;
    }

    public void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    static boolean isPlaylistDocument(String file, String type) {
        // e.g. "Radio.PLS?x=1" lowercases to "radio.pls?x=1", loses its query and then ends with
        // ".pls".
        String path = file.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return AudioSourceType.parse(type) == AudioSourceType.PLAYLIST || path.endsWith(".pls") || path.endsWith(".m3u");
    }

    /**
     * The streams a playlist document lists, each under the entry's title and description, or null
     * when the document answers other than 2xx, can't be read, or lists none.
     */
    private List<AudioItem> expand(AudioItem entry) {
        List<AudioItem> streams = new ArrayList<AudioItem>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(entry.source).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Integer division keeps the hundreds digit: 200 / 100 = 2 passes, while 404 / 100 = 4
            // fails.
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                return null;
            }
            // Decoded as UTF-8 whatever charset the server declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                // Reading stops early on a cancel. The partial list that comes back is then
                // dropped by build's cancel check.
                for (String line = reader.readLine(); line != null && state != TaskState.CANCELLED; line = reader.readLine()) {
                    String url = streamUrl(line.trim());
                    if (url != null) {
                        // The builder is seeded from the entry, then id, source and type are
                        // overwritten for each stream.
                        AudioItemBuilder builder = new AudioItemBuilder(entry);
                        builder.id = url;
                        builder.source = url;
                        builder.type = AudioSourceType.STREAM;
                        streams.add(builder.build());
                    }
                }
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
        return streams.isEmpty() ? null : streams;
    }

    /**
     * A .pls "FileN=url" line or an .m3u line that is not a comment.
     */
    private static String streamUrl(String line) {
        // e.g. "File1= abc" gives "abc". The check for "file" ignores case.
        if (line.toLowerCase(Locale.US).startsWith("file") && line.indexOf('=') > 0) {
            return line.substring(line.indexOf('=') + 1).trim();
        }
        // Any other line, including "#" comments and relative paths, yields null and is skipped.
        if (line.startsWith("http://") || line.startsWith("https://")) {
            return line;
        }
        return null;
    }
}
