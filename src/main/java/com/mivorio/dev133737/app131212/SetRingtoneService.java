/*
 * Runs on the IntentService worker thread. It reads the item, asset folder and type from intent
 * extras, picks the alarms, notifications or ringtones directory, builds the MediaStore values,
 * copies the bytes and sets the new URI as the default for that type. The result intent starts as
 * RINGTONE_SET, and the broadcast is sent whether or not the action was switched to ERROR.
 */
package com.mivorio.dev133737.app131212;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track the default ringtone, notification sound or alarm: copies its audio (a bundled
 * asset from the playlist's folder, or the downloaded file) into public storage, registers the
 * copy in MediaStore and sets it. Broadcasts RINGTONE_SET, or ERROR on any failure.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Shared prefix for the extra keys and the broadcast actions, e.g. NAME + "ERROR".
     */
    private static final String NAME = "com.mivorio.dev133737.app131212.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent result = new Intent(NAME + "RINGTONE_SET");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            AudioItem item = intent.getParcelableExtra(NAME + "AUDIO_ITEM");
            String folder = intent.getStringExtra(NAME + "AUDIO_FOLDER");
            // A missing type defaults to TYPE_RINGTONE, and any value other than alarm or
            // notification also uses the ringtones directory.
            int type = intent.getIntExtra(NAME + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // Only the last path segment of the item's URI is used, both as display name and as
            // the file name of the copy before Android 10.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(item.getUri()).getName());
            // The MIME type is always audio/mpeg, whatever the source format.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
                    : new FileInputStream(AudioCacheMap.fileFor(item.getUri()));
            Uri uri;
            OutputStream out;
            try {
                // From Android 10 the copy goes through MediaStore; before, into the public folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                    // The MediaStore row is created first, and the bytes are then written through
                    // its returned URI.
                    uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    out = getContentResolver().openOutputStream(uri);
                } else {
                    File copy = new File(Environment.getExternalStoragePublicDirectory(directory), new File(item.getUri()).getName());
                    // The public directory may not exist yet, so mkdirs runs before the output
                    // stream is opened.
                    copy.getParentFile().mkdirs();
                    values.put(MediaStore.MediaColumns.DATA, copy.getAbsolutePath());
                    uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath()), values);
                    out = new FileOutputStream(copy);
                }
                try {
                    // Copies in 8192-byte blocks until read returns -1; the nested finally blocks
                    // close out, then in, even when a write throws.
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // Reached only after the copy and both closes succeed, so the default is set only on a
            // completed copy.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (Exception e) {
            // Any failure, including a missing extra that leaves item null, only switches the
            // action; the broadcast below still goes out.
            result.setAction(NAME + "ERROR");
        }
        sendBroadcast(result);
    }
}
