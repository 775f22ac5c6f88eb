/*
 * Decodes an entry's stored image in the background, from the stream the content resolver opens
 * for the entry URI. On the UI thread it puts any result into EntryListAdapter's shared
 * soft-reference cache. It then sets the image only if the target view still carries this task as
 * its tag.
 */
package com.mivorio.dev133737.app131212;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

final class ThumbnailLoadTask
    extends AsyncTask
{
    /**
     * Held weakly, so a pending task does not keep a discarded row view alive.
     */
    final private WeakReference imageViewRef;
    final EntryListAdapter adapter;
    private Uri uri;


    public ThumbnailLoadTask(final EntryListAdapter adapter, final ImageView imageView)
    {
        super();
        this.adapter = adapter;
        imageViewRef = new WeakReference(imageView);
    }


    private Bitmap loadBitmap(final Uri... uris)
    {
        Bitmap bitmap;
        InputStream ins;
        // Only the first URI is used; it is kept as the cache key for onPostExecute.
        uri = uris[0];
        bitmap = null;

        try
        {
            // Any failure to open or decode, such as an entry with no stored image, yields null.
            ins = adapter.context.getContentResolver().openInputStream(uri);
            BufferedInputStream bis = new BufferedInputStream(ins, 4096);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            ins.close();
        }
        catch (Exception e)
        {
        }
 
        return bitmap;
    }


    @Override
    protected final Object doInBackground(final Object... aobj)
    {
        return loadBitmap((Uri[])aobj);
    }


    @Override
    protected final void onPostExecute(final Object obj)
    {
        Bitmap bitmap;
        bitmap = (Bitmap)obj;

        // Caching happens even when the view has moved on, so the next bind of this entry finds
        // the bitmap.
        if (bitmap != null) EntryListAdapter.thumbnailCache.put(uri.toString(), new SoftReference(bitmap));
    
        if (imageViewRef == null) return;

        ImageView imageView;
        imageView = (ImageView)imageViewRef.get();
        if (imageView == null) return;

        // A view rebound to another entry, or already served, no longer has this task as its tag,
        // and its image is left alone.
        if (this != (ThumbnailLoadTask)imageView.getTag()) return;

        if (bitmap != null) imageView.setImageBitmap(bitmap);
        else imageView.setImageResource(R.drawable.rss_feed_default);

        imageView.setTag(null);
    }
}
