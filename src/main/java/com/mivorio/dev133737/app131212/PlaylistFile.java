/*
 * Reads and writes one Playlist, with all its fields and tracks, as a JSON object holding a
 * timestamp and the playlist, in an app-private file; toJson and toPlaylist must use the same
 * keys. state follows the last load or save: RUNNING while working, FINISHED on success, FAILED on
 * bad content, CANCELLED when stopped from outside.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A playlist saved as JSON in an app-private file, with the time it was saved. A missing file
 * throws FileNotFoundException; a file that is not a playlist leaves the task FAILED. state may be
 * set to CANCELLED from another thread.
 */
public final class PlaylistFile {
    /**
     * Volatile so a cancel set on another thread is seen between read chunks.
     */
    volatile TaskState state = TaskState.PENDING;
    /**
     * Milliseconds since the epoch, set at save time or read back by load.
     */
    long timestamp;
    /**
     * Null until set by the constructor or a successful load.
     */
    private Playlist playlist;

    public PlaylistFile() {
    }

    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    public void load(Context context, String filename) throws IOException {
        // A cancel before the start returns at once, leaving timestamp and playlist unchanged.
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A missing file throws here, and state is left at RUNNING.
        FileInputStream in = context.openFileInput(filename);
        try {
            byte[] buffer = new byte[8192];
            // The whole file is buffered in memory in 8192-byte reads, and a cancel is checked
            // before each chunk is kept.
            for (int n = in.read(buffer); n >= 0 && state != TaskState.CANCELLED; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        if (state == TaskState.CANCELLED) {
            return;
        }
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // timestamp is assigned before the playlist is parsed. A bad playlist therefore ends
            // FAILED with the new timestamp but the old playlist.
            timestamp = json.getLong("timestamp");
            playlist = toPlaylist(json.getJSONObject("playlist"));
            state = TaskState.FINISHED;
        } catch (Exception e) {
            // Any parse problem (a missing key, a wrong type, an unknown enum name) ends as FAILED
            // rather than as an exception.
            state = TaskState.FAILED;
        }
    }

    /**
     * Ignores an earlier cancel and always rewrites the file.
     */
    public void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        // The stamp is taken before serializing, so it records the save time even if the write
        // later fails.
        timestamp = System.currentTimeMillis();
        String text;
        try {
            text = new JSONObject().put("timestamp", timestamp).put("playlist", toJson(playlist)).toString();
        } catch (JSONException e) {
            state = TaskState.FAILED;
            // After state is set to FAILED, JSON errors reach the caller as an IOException with
            // the same message.
            throw new IOException(e.getMessage());
        }
        // MODE_PRIVATE truncates the file, replacing the previous save.
        FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        state = TaskState.FINISHED;
    }

    /**
     * context is not used. Returns the loaded or given playlist, which may be null.
     */
    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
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

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.tracks) {
            // Enums are stored by name(). These keys must match the ones toPlaylist reads.
            tracks.put(new JSONObject().put("id", item.id).put("source", item.source).put("title", item.title)
                    .put("description", item.description).put("artist", item.artist).put("album", item.album)
                    .put("year", item.year).put("artwork", item.artwork).put("type", item.type.name())
                    .put("duration", item.duration));
        }
        return new JSONObject().put("id", playlist.id).put("title", playlist.title)
                .put("description", playlist.description).put("url", playlist.url).put("image", playlist.image)
                .put("flags", playlist.flags).put("type", playlist.type.name()).put("group", playlist.group)
                .put("ownerClass", playlist.ownerClass).put("advanceMode", playlist.advanceMode.name())
                .put("playlistMode", playlist.playlistMode.name()).put("repeatMode", playlist.repeatMode.name())
                .put("currentIndex", playlist.currentIndex).put("state", playlist.state.name())
                .put("tracks", tracks);
    }

    private static Playlist toPlaylist(JSONObject json) throws JSONException {
        Playlist playlist = new Playlist();
        // Every key is required. getString and getInt throw JSONException when a key is absent,
        // and valueOf throws IllegalArgumentException for an unknown name; load turns both into
        // FAILED.
        playlist.id = json.getString("id");
        playlist.title = json.getString("title");
        playlist.description = json.getString("description");
        playlist.url = json.getString("url");
        playlist.image = json.getString("image");
        playlist.flags = json.getInt("flags");
        playlist.type = AudioSourceType.valueOf(json.getString("type"));
        playlist.group = json.getString("group");
        playlist.ownerClass = json.getString("ownerClass");
        playlist.advanceMode = AdvanceMode.valueOf(json.getString("advanceMode"));
        playlist.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        playlist.currentIndex = json.getInt("currentIndex");
        playlist.state = PlaybackState.valueOf(json.getString("state"));
        JSONArray tracks = json.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.id = track.getString("id");
            builder.source = track.getString("source");
            builder.title = track.getString("title");
            builder.description = track.getString("description");
            builder.artist = track.getString("artist");
            builder.album = track.getString("album");
            builder.year = track.getString("year");
            builder.artwork = track.getString("artwork");
            builder.type = AudioSourceType.valueOf(track.getString("type"));
            builder.duration = track.getInt("duration");
            playlist.tracks.add(builder.build());
        }
        return playlist;
    }
}
