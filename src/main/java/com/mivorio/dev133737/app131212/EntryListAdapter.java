/*
 * Binds the rows of an entries cursor to list items, filling in the title, summary, relative date
 * and, optionally, a thumbnail. newView inflates the row layout and stores an EntryViewHolder as
 * the view's tag; bindView reads that holder and the column indexes resolved in the constructor. A
 * thumbnail comes first from a static map of soft references keyed by entry URI; otherwise a
 * ThumbnailLoadTask loads it, carried as the view's tag while it runs. When the observed content
 * changes, onContentChanged remembers the entry shown at the top, lets the cursor requery, then
 * scrolls so that entry stays in place.
 */
package com.mivorio.dev133737.app131212;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public final class EntryListAdapter
    extends CursorAdapter
{
    /**
     * Shared transparent drawable that imageGetter returns for every inline image in a title.
     */
    static protected ColorDrawable placeholderDrawable = new ColorDrawable(0);
    /**
     * Static and concurrent, so all adapters share it. Keys are entry URI strings and values are
     * SoftReferences to Bitmaps, which the garbage collector may clear under memory pressure;
     * ThumbnailLoadTask adds entries in onPostExecute.
     */
    final static protected ConcurrentHashMap thumbnailCache = new ConcurrentHashMap(15);

    protected Context context;
    protected ListView listView;
    /**
     * When true, onContentChanged subtracts one from the first visible position to skip a header
     * row.
     */
    protected boolean hasHeader;
    protected final LayoutInflater inflater;
    /**
     * Column indexes are resolved once in the constructor, so any cursor used later must keep the
     * same column layout.
     */
    protected int idColumn;
    protected int titleColumn;
    protected int summaryColumn;
    protected int linkColumn;
    protected int contentColumn;
    protected int pubDateColumn;
    protected int thumbColumn;
    protected int mediaLinkColumn;

    protected int layoutId;
    protected int titleViewId;
    protected int descriptionViewId;
    protected int dateViewId;
    protected int thumbnailViewId;
    /**
     * When true and the entry has a non-empty media_link, that column, not thumb, decides whether
     * a thumbnail exists.
     */
    protected boolean preferMediaLink = false;

    protected boolean showThumbnails = false;

    /**
     * newView gives the thumbnail and its selector a fixed size only when both values are
     * non-zero.
     */
    protected int thumbWidth = 0;
    protected int thumbHeight = 0;
    protected int thumbGravity = Gravity.CENTER;



    /**
     * Builds an adapter without thumbnails: thumbnailViewId stays unset and showThumbnails stays
     * false. getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of the
     * eight columns. Passing true to the superclass routes content changes to onContentChanged,
     * whose superclass call requeries the cursor.
     */
    public EntryListAdapter(final Context context, final Cursor c, final ListView listView, final int layoutId)
    {
        super(context, c, true);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;

        idColumn = c.getColumnIndexOrThrow(EntriesColumns._ID);
        titleColumn = c.getColumnIndexOrThrow("title");
        summaryColumn = c.getColumnIndexOrThrow("summary");
        linkColumn = c.getColumnIndexOrThrow("link");
        contentColumn = c.getColumnIndexOrThrow("content");
        pubDateColumn = c.getColumnIndexOrThrow("pubdate");
        thumbColumn = c.getColumnIndexOrThrow("thumb");
        mediaLinkColumn = c.getColumnIndexOrThrow("media_link");

        titleViewId = R.id.entry_title;
        descriptionViewId = R.id.entry_description;
        dateViewId = R.id.entry_date;
        this.listView = listView;
        this.hasHeader = false;
    }

    /**
     * Same setup as the first constructor, but with thumbnails turned on and read from the view
     * with id thumbnail. The byte argument only selects this overload.
     */
    public EntryListAdapter(final Context context, final Cursor c, final ListView listView, final int layoutId, final byte unused)
    {
        super(context, c, true);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;

        idColumn = c.getColumnIndexOrThrow(EntriesColumns._ID);
        titleColumn = c.getColumnIndexOrThrow("title");
        summaryColumn = c.getColumnIndexOrThrow("summary");
        linkColumn = c.getColumnIndexOrThrow("link");
        contentColumn = c.getColumnIndexOrThrow("content");
        pubDateColumn = c.getColumnIndexOrThrow("pubdate");
        thumbColumn = c.getColumnIndexOrThrow("thumb");
        mediaLinkColumn = c.getColumnIndexOrThrow("media_link");

        titleViewId = R.id.entry_title;
        descriptionViewId = R.id.entry_description;
        dateViewId = R.id.entry_date;
        thumbnailViewId = R.id.thumbnail;

        showThumbnails = true;
        this.listView = listView;
        this.hasHeader = false;
    }


    /**
     * Fills a new or recycled row from the cursor's current row. Views missing from the layout are
     * skipped, and a view without a holder tag is left untouched.
     */
    @Override
    public final void bindView(final View view, final Context context, final Cursor c)
    {
        String debugMessage;
        final EntryViewHolder holder;

        debugMessage = "bindView" + c.getPosition();

        if (view == null || c == null) return;
        holder = (EntryViewHolder)view.getTag();
        debugMessage = "bindView" + c.getPosition();
        if (holder == null) return;

        // Kept in the holder so onContentChanged can tell which entry sits at the top of the list.
        holder.entryId = c.getInt(idColumn);

        if (showThumbnails && holder.thumbnailView != null)
        {
            final ImageView thumbnailView;
            thumbnailView = holder.thumbnailView;
            if (thumbnailView != null && c != null)
            {
                // Clearing the tag detaches any ThumbnailLoadTask started for an earlier binding
                // of this recycled view, so that task's result is no longer applied here.
                thumbnailView.setTag(null);
                try
                {
                    final Uri uri;
                    // The cache key is the entry's content URI, for example .../entries/42 for id
                    // 42. The load task reads the stored image from that same URI.
                    uri = ContentUris.withAppendedId(EntriesColumns.ENTRIES_URI, c.getInt(idColumn));
                    if (uri != null)
                    {
                        final String uriStr;
                        Bitmap value;
                        uriStr = uri.toString();
                        SoftReference ref;
                        ref = (SoftReference)thumbnailCache.get(uriStr);
                        // A reference whose Bitmap was already collected is removed, so the image
                        // is loaded again.
                        if (ref != null) { value = (Bitmap)ref.get(); if (value == null) thumbnailCache.remove(uriStr); }
                        else value = null;

                        if (value != null)
                        {
                            thumbnailView.setImageBitmap(value);
                            thumbnailView.setTag(null);
                        }
                        else
                        {
                            String link;
                            // The link is only checked for emptiness; the image itself is loaded
                            // from the entry URI, not from this link. media_link is used when
                            // preferMediaLink is set and media_link is non-empty; otherwise thumb
                            // is used.
                            if (!preferMediaLink || (link = c.getString(mediaLinkColumn)) == null || link.equals("")) link = c.getString(thumbColumn);
                            if (link == null || link.equals(""))
                            {
                                // No link means no stored image, so the bundled default icon is
                                // shown without starting a task.
                                thumbnailView.setImageResource(R.drawable.rss_feed_default);
                            }
                            else
                            {
                                ThumbnailLoadTask task;
                                // The view is blanked and tagged with the task before the task
                                // starts, so the previous row's image does not linger and
                                // onPostExecute can match the tag.
                                thumbnailView.setImageBitmap(null);
                                task = new ThumbnailLoadTask(this, thumbnailView);
                                thumbnailView.setTag(task);
                                task.execute(new Uri[]{uri});
                            }
                        }
                    }
                }
                catch (Exception e) {}
            }
        }

        if (holder.titleView != null)
        {
            String text;

            text = c.getString(titleColumn);

            if (text != null)
            {
                // Titles are read as HTML, and every image in them is replaced by the drawable
                // from imageGetter.
                holder.titleView.setText(Html.fromHtml(text, imageGetter, null));
            }
            else
            {
                holder.titleView.setText("");
            }
        }

        if (holder.descriptionView != null)
        {
            final String summary;

            summary = c.getString(summaryColumn);

            if (summary != null)
            {
                // The summary is hidden when it is empty or identical to the title, so the same
                // text never shows twice. Otherwise its leading whitespace is stripped.
                if (!summary.equals(c.getString(titleColumn)) && !summary.equals(""))
                {
                    holder.descriptionView.setText(summary.replaceAll("^\\s+", ""));
                    // Shows the view again if an earlier binding hid it.
                    if (holder.descriptionView.getVisibility() != View.VISIBLE) holder.descriptionView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.descriptionView.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.descriptionView.setVisibility(View.GONE);
            }
        }

        if (holder.dateView != null)
        {
            String text;

            text = c.getString(pubDateColumn);

            if (text != null && !text.equals(""))
            {
                Date date;
                Date now;

                date = DateHelper.parseDate(text);
                now = new Date();

                if (date != null)
                {
                    // Shown relative to the current time, which is read once per bind.
                    holder.dateView.setText(DateHelper.formatRelative(date, now));
                    holder.dateView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // An unparsable date blanks the text but leaves the view's visibility as it
                    // was.
                    holder.dateView.setText("");
                }
            }
            else
            {
                holder.dateView.setText("");
            }
        }
    }


    /**
     * Inflates the row layout without attaching it, then caches its child views in a new
     * EntryViewHolder set as the view's tag for bindView.
     */
    @Override
    public final View newView(final Context context, final Cursor c, final ViewGroup parent)
    {
        final View newView;

        newView = inflater.inflate(layoutId, parent, false);

        if (newView != null)
        {
            EntryViewHolder holder;
            holder = new EntryViewHolder();

            holder.titleView = (TextView)newView.findViewById(titleViewId);
            holder.descriptionView = (TextView)newView.findViewById(descriptionViewId);
            holder.dateView = (TextView)newView.findViewById(dateViewId);
            // The thumbnail view is looked up only for adapters built with the thumbnail
            // constructor; otherwise it stays null and bindView skips images.
            if (showThumbnails) holder.thumbnailView = (ImageView)newView.findViewById(thumbnailViewId);
            else holder.thumbnailView = null;

            // When both sizes are set, the thumbnail and the optional thumbnail_selector view get
            // the same fixed, centered FrameLayout size.
            if (thumbWidth != 0 && thumbHeight != 0 && holder.thumbnailView != null)
            {
                holder.thumbnailView.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
                ImageView tmpImageView;
                tmpImageView = (ImageView)newView.findViewById(R.id.thumbnail_selector);
                if (tmpImageView != null)
                {
                    tmpImageView.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
                }
            }

            newView.setTag(holder);
        }

        return newView;
    }


    /**
     * Keeps the entry that was at the top of the list in place across a requery. The top entry's
     * id is read from the first child view before the superclass call, because that call requeries
     * the cursor and rows may move.
     */
    @Override
    protected final void onContentChanged()
    {
		int entryId;
        int index;
		entryId = -1;
        index = 0;

        if (listView != null)
        {
            // index becomes the cursor position of the first visible row. When a header is at the
            // top it becomes -1, and no entry is remembered.
            index = listView.getFirstVisiblePosition();
            if (hasHeader) index--;

            if (index >= 0)
            {
                View view;

                view = listView.getChildAt(0);
                if (view != null)
                {
                    EntryViewHolder holder;
                    holder = (EntryViewHolder)view.getTag();
                    if (holder != null) entryId = holder.entryId;
                }
            }
        }

        // Because automatic requery was enabled in the constructor, this refreshes the cursor
        // contents.
        super.onContentChanged();

        // We want to keep the same entry on top as good as we can after content change
        if (entryId != -1 && listView != null)
        {
            Cursor c;
            c = getCursor();

            // Scans the new cursor linearly for the remembered id, counting positions in pos. If
            // the id is no longer present, the scroll position stays unchanged.
            if (c != null && !c.isClosed() && c.moveToFirst())
            {
                int pos;
                pos = 0;

                do
                {
                    if (c.getInt(idColumn) == entryId)
                    {
                        // If the entry is still at the same cursor position, nothing needs to
                        // move.
                        if (pos != index)
                        {
                            // The entry has moved, so we scroll it back to the top
                            pos = pos - index + listView.getFirstVisiblePosition();
                            final View firstView;
                            int offset;

                            firstView = listView.getChildAt(0);
                            if (firstView != null) offset = firstView.getTop();
                            else offset = 0;
                            // pos is now a list position. With a header, first visible position 3
                            // gives index 2, so an entry now at cursor position 5 lands at 5 - 2 +
                            // 3 = 6. The first child's top offset keeps the same pixel scroll.
                            listView.setSelectionFromTop(pos, offset);
                        }
                        return;
                    }

                    pos++;
                }
                while (c.moveToNext());
            }
        }
    }

    /**
     * Static getter used by bindView for titles; it never loads images.
     */
    static Html.ImageGetter imageGetter = new PlaceholderImageGetter();

}
