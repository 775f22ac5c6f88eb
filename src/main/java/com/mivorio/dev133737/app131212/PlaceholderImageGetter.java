/*
 * Answers every Html.fromHtml image request with EntryListAdapter's shared transparent drawable,
 * ignoring the source.
 */
package com.mivorio.dev133737.app131212;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class PlaceholderImageGetter
    implements Html.ImageGetter
{
    @Override
    public final Drawable getDrawable(final String source)
    {
        return EntryListAdapter.placeholderDrawable;
    }
}
