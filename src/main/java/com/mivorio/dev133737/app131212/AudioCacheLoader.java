/*
 * An IntentService that loads the saved cache map from the file named by the FILENAME extra. The
 * file's bytes are read whole and unmarshalled into a Parcel. The map is then rebuilt through
 * AudioCacheMap's parcel constructor, so the format is exactly what AudioCacheSaver marshalled.
 * The reply broadcast always carries the file name back, so a receiver can match it to its own
 * request.
 */
package com.mivorio.dev133737.app131212;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reads the cache map from its app-private file and broadcasts LOADED with it. A file not yet
 * written loads as an empty map; an unreadable one gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
    private static final String BROADCAST = "com.mivorio.dev133737.app131212.AudioCacheLoader.broadcast.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FILENAME");
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev133737.app131212.extra.FILENAME", fileName);
        try {
            AudioCacheMap map;
            try {
                map = read(fileName);
            } catch (FileNotFoundException e) {
                map = new AudioCacheMap();
            }
            result.setAction(BROADCAST + "LOADED");
            result.putExtra("com.mivorio.dev133737.app131212.extra.AUDIO_CACHE", map);
        } catch (Exception e) {
            result.setAction(BROADCAST + "ERROR");
        }
        sendBroadcast(result);
    }

    private AudioCacheMap read(String fileName) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = openFileInput(fileName);
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; each pass copies only
            // the n bytes actually read.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] data = bytes.toByteArray();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data, so it must be rewound to 0
            // before the constructor reads the count.
            parcel.setDataPosition(0);
            return new AudioCacheMap(parcel);
        } finally {
            // The constructor has read every entry before the parcel is recycled.
            parcel.recycle();
        }
    }
}
