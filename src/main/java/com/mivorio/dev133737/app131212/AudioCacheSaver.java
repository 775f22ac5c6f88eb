/*
 * An IntentService that writes the AudioCacheMap from the AUDIO_CACHE extra to the app-private
 * file named by FILENAME. The file holds the marshalled bytes of the map's parcel. The reply
 * starts as SAVED and is switched to ERROR on any failure; either way it carries the file name.
 */
package com.mivorio.dev133737.app131212;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;

/**
 * Writes the cache map to its app-private file and broadcasts SAVED, or ERROR when it can't.
 */
public class AudioCacheSaver extends IntentService {
    private static final String BROADCAST = "com.mivorio.dev133737.app131212.AudioCacheSaver.broadcast.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev133737.app131212.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev133737.app131212.extra.AUDIO_CACHE");
        Intent result = new Intent(BROADCAST + "SAVED");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev133737.app131212.extra.FILENAME", fileName);
        Parcel parcel = Parcel.obtain();
        try {
            // A missing AUDIO_CACHE extra leaves map null, which throws here and turns the reply
            // into ERROR.
            map.writeToParcel(parcel, 0);
            FileOutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                // MODE_PRIVATE truncates any earlier file, so each save replaces the whole stored
                // map.
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            result.setAction(BROADCAST + "ERROR");
        } finally {
            parcel.recycle();
        }
        sendBroadcast(result);
    }
}
