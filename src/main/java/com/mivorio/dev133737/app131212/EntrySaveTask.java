/*
 * Handles the open and close events of a feed item element, with a FeedWriter passed as user data
 * that gathers the item's fields. When an active item closes, it fills gaps from fallback fields,
 * picks a thumbnail URL and derives a plain-text summary. It may also download and scale the
 * thumbnail, then inserts the row through the content resolver. A downloaded Bitmap is written as
 * JPEG to the stream the provider opens for the new row's URI, which ThumbnailLoadTask later reads
 * back.
 */
package com.mivorio.dev133737.app131212;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

final class EntrySaveTask extends com.a.a.a.a
{
    final FeedEntryParser parser;


    /**
     * kind, path and attribute names pass unchanged to the superclass; FeedEntryParser creates
     * this task for the ITEM path.
     */
    EntrySaveTask(final FeedEntryParser parser, final com.a.a.a.c kind, final String path, final String... attributeNames)
    {
        super(kind, path, attributeNames);
        this.parser = parser;
    }


    @Override
    public final void a(final boolean opened, final Object userData)
    {
        final FeedWriter writer;
        writer = (FeedWriter)userData;

        // An item's opening tag resets the writer; at its close an inactive writer inserts nothing.
        if (opened) writer.reset();
        else if (writer.active)
        {
            final ContentValues values;
            values = new ContentValues();

            // An empty description and an empty content both fall back to the encoded field, so
            // one encoded body can fill both.
            if (writer.description == null || writer.description.equals(""))
            {
                if (writer.encoded != null && !writer.encoded.equals("")) writer.description = writer.encoded;
            }

            if (writer.content == null || writer.content.equals(""))
            {
                if (writer.encoded != null && !writer.encoded.equals("")) writer.content = writer.encoded;
            }

            // An item whose pubDate is still the writer's default takes updated instead; hasDate
            // records whether either field gave a date.
            if (writer.pubDate.equals(writer.defaultPubDate))
            {
                if (writer.updated == null || writer.updated.equals(""))
                {
                    writer.hasDate = false;
                }
                else
                {
                    writer.pubDate = writer.updated;
                    writer.hasDate = true;
                }
            }
            else
            {
                writer.hasDate = true;
            }

            // When thumbnail loading is on, the thumbnail is chosen in this order: the explicit
            // thumb, then mediaLink, then the first image findThumbnail accepts in description,
            // content and encoded, and finally defaultThumb.
            if (writer.loadThumbnails)
            {
                if (writer.thumb == null || writer.thumb.equals(""))
                {
                    writer.thumb = writer.mediaLink;
                }
            }

            if (writer.loadThumbnails)
            {
                if ((writer.thumb == null || writer.thumb.equals("")) && !writer.findThumbnail(writer.description) && !writer.findThumbnail(writer.content) && !writer.findThumbnail(writer.encoded))
                {
                    writer.thumb = writer.defaultThumb;
                }
            }

            // When thumb contains /192x/, mediaLink becomes the same URL with /736x/, so
            // a/192x/b.jpg becomes a/736x/b.jpg, and a non-empty title gets ... appended. thumb
            // itself is unchanged.
            if (writer.useLargeImages && writer.thumb.contains("/192x/"))
            {
                String str;
                str = writer.thumb;
                if ((str = str.replace("/192x/", "/736x/")) != null && !str.equals(""))
                {
                    writer.mediaLink = str;
                    if (writer.title != null && !writer.title.equals("")) writer.title = writer.title + "...";
                }
            }

            values.put("title", writer.title);
            values.put("link", writer.link);
            values.put("media_link", writer.mediaLink);
            values.put("description", writer.description);
            values.put("content", writer.content);
            values.put("channel_id", Long.valueOf(writer.channelId));
            values.put("pubdate", writer.pubDate);
            values.put("updated", writer.updated);
            values.put("thumb", writer.thumb);

            // The summary is the description, or the content when the description is empty. jsoup
            // reduces it to the body's plain text, which is cut to 300 characters.
            String summary;
            if (writer.description != null && !writer.description.equals("")) summary = writer.description;
            else summary = writer.content;

            org.jsoup.nodes.Document doc;
            doc = org.jsoup.Jsoup.parse(summary);
            if (doc == null) doc = org.jsoup.Jsoup.parseBodyFragment(summary);
            if (doc != null) summary = doc.body().text();

            if (summary.length() > 300) summary = summary.substring(0, 300);
            values.put("summary", summary);
            values.put("has_date", Boolean.valueOf(writer.hasDate));

            Bitmap b;
            b = null;

            // The image is fetched twice. A first decode with inJustDecodeBounds reads only its
            // size; the stream is then reopened because that pass consumed it, and the second
            // decode uses the chosen sample size.
            if (writer.loadThumbnails && writer.thumb != null && !writer.thumb.equals(""))
            {
                try
                {
                    InputStream ins;
                    BitmapFactory.Options options;
                    ins = (new URL(writer.thumb)).openStream();
                    BufferedInputStream bis = new BufferedInputStream(ins, 4096);
                    options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FlushedInputStream(bis), null, options);
                    // A size of -1 means the first pass could not read the image, so the second
                    // decode runs with default options.
                    if (options.outWidth != -1 && options.outHeight != -1)
                    {
                        boolean isHeight;
                        int smallestDimension;
                        // The side further from 100 pixels picks the divisor, and only images
                        // above 40000 pixels are sampled, by the largest power of two not above
                        // that side divided by 100. For 1200 by 900, width differs by 1100 and
                        // height by 800, so 1200/100 = 12, log2 of 12 is 3.58, and inSampleSize 8
                        // gives about 150 by 112.
                        isHeight = Math.abs(options.outHeight - 100) >= Math.abs(options.outWidth - 100);
                        smallestDimension = isHeight ? options.outHeight / 100 : options.outWidth / 100;
                        if (options.outHeight * options.outWidth > 40000) options.inSampleSize = (int)Math.pow(2D, Math.floor(Math.log(smallestDimension) / Math.log(2D)));
                        options.inJustDecodeBounds = false;
                    }
                    else
                    {
                        options = null;
                    }
                    bis.close();
                    if (ins != null) ins.close();
                    ins = (new URL(writer.thumb)).openStream();
                    bis = new BufferedInputStream(ins, 4096);
                    b = BitmapFactory.decodeStream(new FlushedInputStream(bis), null, options);
                    // A failed decode, or any exception, stores an empty thumb, so bindView finds
                    // no thumb link for this entry.
                    if (b == null) values.put("thumb", "");
                    bis.close();
                    if (ins != null) ins.close();
                }
                catch (Exception e)
                {
                    values.put("thumb", "");
                }
            }

            final Uri uri;
            // The insert returns the new row's URI, which is used to open the provider's write
            // stream for the image.
            uri = writer.contentResolver.insert(EntriesColumns.ENTRIES_URI, values);
            if (b != null)
            {
                try
                {
                    final OutputStream ous;
                    ous = writer.contentResolver.openOutputStream(uri, "w");
                    // Written as JPEG at quality 50. A failure while writing is ignored and leaves
                    // the row without a stored image.
                    b.compress(Bitmap.CompressFormat.JPEG, 50, ous);
                    ous.flush();
                    ous.close();
                }
                catch (Exception e) {}
            }
        }
    }
}
