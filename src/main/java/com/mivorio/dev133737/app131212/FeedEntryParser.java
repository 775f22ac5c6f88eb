package com.mivorio.dev133737.app131212;

import java.util.ArrayList;
import java.util.Map;

public final class FeedEntryParser
{
    /**
     * Appends a CharacterFieldHandler for one named field value with an empty string array.
     */
    public static void addField(final ArrayList list, final String localname, final String value)
    {
        list.add(new CharacterFieldHandler(com.a.a.a.c.CHARACTER, value, new String[0], localname));
    }


    /**
     * Adds a handler for each named field present in the collector's map and skips absent ones. An
     * ITEM value adds an EntrySaveTask tied to this parser.
     */
    public final void addField(final ArrayList list, final FieldCollector fieldCollector, final boolean feedUsesCDATA, final boolean saveHtml, final boolean saveLastParagraph)
    {
        final Map fields;

        fields = fieldCollector.getFields();

        String tmp;
        tmp = (String)fields.get("title");
        if (tmp != null) addField(list, "title", tmp);

        tmp = (String)fields.get("link");
        if (tmp != null) addField(list, "link", tmp);

        tmp = (String)fields.get("description");
        if (tmp != null) addField(list, "description", tmp);

        tmp = (String)fields.get("content");
        if (tmp != null) addField(list, "content", tmp);

        tmp = (String)fields.get("pubdate");
        if (tmp != null) addField(list, "pubdate", tmp);

        tmp = (String)fields.get("updated");
        if (tmp != null) addField(list, "updated", tmp);

        tmp = (String)fields.get("encoded");
        if (tmp != null) addField(list, "encoded", tmp);

        tmp = (String)fields.get("ITEM");
        if (tmp != null) list.add(new EntrySaveTask(this, com.a.a.a.c.TAG, tmp));

        fieldCollector.addHandlers(list);

        // saveHtml takes precedence; text handlers are added only for CDATA feeds when HTML is not
        // saved, so the second argument is always true there.
        if (saveHtml) fieldCollector.addHtmlHandlers(list);
        else if (feedUsesCDATA) fieldCollector.addTextHandlers(list, !saveHtml, saveLastParagraph);
    }
}
