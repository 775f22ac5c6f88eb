/*
 * Holds one list row's child views and entry id; EntryListAdapter stores it as the row view's tag.
 */
package com.mivorio.dev133737.app131212;

import android.widget.ImageView;
import android.widget.TextView;

public final class EntryViewHolder
{
    TextView titleView = null;
    TextView descriptionView = null;
    TextView dateView = null;
    ImageView thumbnailView = null;
    int entryId = 0;


    protected EntryViewHolder()
    {
    }
}
