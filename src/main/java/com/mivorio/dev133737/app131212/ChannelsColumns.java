/*
 * Exposes the content URI of the provider's channels collection, with the standard BaseColumns _ID
 * column name.
 */
package com.mivorio.dev133737.app131212;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelsColumns
    implements BaseColumns
{
    public static final Uri CHANNELS_URI =
        Uri.parse("content://com.mivorio.dev133737.app131212.provider.RSSFeed/channels");
}
