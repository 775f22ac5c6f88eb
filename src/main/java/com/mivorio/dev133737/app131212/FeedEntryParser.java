/*
 * Builds the list of element handlers for a feed. It adds one CharacterFieldHandler for each known
 * field whose path the FieldCollector reports, and an EntrySaveTask on the item element. The
 * collector's own handlers follow, then optional HTML or text handlers.
 */
package com.mivorio.dev133737.app131212;

import java.util.ArrayList;
import java.util.Map;

public final class FeedEntryParser
{
    /**
     * Adds a CharacterFieldHandler for path, with no attribute names, labeled with fieldName.
     */
    public static void addField(final ArrayList list, final String fieldName, final String path)
    {
        list.add(new CharacterFieldHandler(com.a.a.a.c.CHARACTER, path, new String[0], fieldName));
    }


    /**
     * A field missing from the collector's map gets no handler. The final branch prefers HTML
     * handlers when saveHtml is set. The text branch runs only when saveHtml is false, so its
     * second argument is always true.
     */
    public final void addField(final ArrayList list, final FieldCollector fieldCollector, final boolean feedUsesCDATA, final boolean saveHtml, final boolean saveLastParagraph)
    {
        final Map fields;

        fields = fieldCollector.getFields();

        String path;
        path = (String)fields.get("title");
        if (path != null) addField(list, "title", path);

        path = (String)fields.get("link");
        if (path != null) addField(list, "link", path);

        path = (String)fields.get("description");
        if (path != null) addField(list, "description", path);

        path = (String)fields.get("content");
        if (path != null) addField(list, "content", path);

        path = (String)fields.get("pubdate");
        if (path != null) addField(list, "pubdate", path);

        path = (String)fields.get("updated");
        if (path != null) addField(list, "updated", path);

        path = (String)fields.get("encoded");
        if (path != null) addField(list, "encoded", path);

        path = (String)fields.get("ITEM");
        if (path != null) list.add(new EntrySaveTask(this, com.a.a.a.c.TAG, path));

        fieldCollector.addHandlers(list);

        if (saveHtml) fieldCollector.addHtmlHandlers(list);
        else if (feedUsesCDATA) fieldCollector.addTextHandlers(list, !saveHtml, saveLastParagraph);
    }
}
