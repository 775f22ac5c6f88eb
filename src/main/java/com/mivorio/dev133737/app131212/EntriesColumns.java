/*
 * Holds content URIs for the provider's entries and entry-list collections, plus BaseColumns' _ID
 * name, which EntryListAdapter uses to read row ids.
 */
package com.mivorio.dev133737.app131212;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntriesColumns
    implements BaseColumns
{
    public static final Uri ENTRIES_URI = Uri.parse("content://com.mivorio.dev133737.app131212.provider.RSSFeed/entries");
    public static final Uri ENTRIES_LIST_URI = Uri.parse("content://com.mivorio.dev133737.app131212.provider.RSSFeed/entrieslist");
}
