/*
 * Reads tags in the background from either a bundled asset span or a path or URL and turns them
 * into MediaMetadata. The result is delivered to the listener on the main thread unless the task
 * was cancelled. A source that is null or empty, or any failure while reading, produces
 * MediaMetadata.empty(), never null.
 */
package com.mivorio.dev133737.app131212;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;

public final class MetadataLoadTask extends AsyncTask implements CancelableTask {

    private MetadataListener2 listener;

    public MetadataLoadTask(MetadataListener2 listener) {
        this.listener = listener;
    }

    private static MediaMetadata loadMetadata(Object... args) {
        // Only an AssetFileDescriptor or a non-empty String leads to reading; null or "" goes
        // straight to the empty result.
        if (args[0] instanceof AssetFileDescriptor || (args[0] != null && ((String) args[0]).length() > 0)) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                // A bundled track is read from its span of the asset file. From API 14 the
                // header-map overload is used, here with an empty map.
                if (args[0] instanceof AssetFileDescriptor) {
                    AssetFileDescriptor fd = (AssetFileDescriptor) args[0];
                    mmr.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mmr.setDataSource((String) args[0], new HashMap());
                } else {
                    mmr.setDataSource((String) args[0]);
                }
                return new MetadataBuilder()
                        .setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The finally block releases the retriever on success and on failure alike.
                    mmr.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return MediaMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        return loadMetadata(args);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener means a task that has been cancelled can never call back into its
        // former owner.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MediaMetadata metadata = (MediaMetadata) result;
        // The listener is called only if the task was not cancelled and still has a listener.
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }
    }
}
