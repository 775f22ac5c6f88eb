/*
 * Describes an Atom feed to a path-based parser. getFields maps field names to element paths, and
 * ITEM maps to the entry element itself. The add methods append handlers to the caller's list.
 * Handlers built with TAG take attribute names to read, and those built with CHARACTER take none.
 * The HTML variant reads media links nested under media:group. The text variant reads them as
 * direct children of the entry, each only when its flag asks for it.
 */
package com.mivorio.dev133737.app131212;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Atom: entries under /feed; links and xml:base come from attributes, the feed logo is the default thumbnail.
 */
final class AtomFeedParser implements FieldCollector
{

	public Map getFields()
	{
		Map fields = new HashMap();
		fields.put("title", "/feed/entry/title");
		fields.put("description", "/feed/entry/summary");
		fields.put("content", "/feed/entry/content");
		fields.put("pubdate", "/feed/entry/published");
		fields.put("updated", "/feed/entry/updated");
		fields.put("ITEM", "/feed/entry");
		return fields;
	}

	public void addHandlers(ArrayList list)
	{
		// The entry's link href goes to the link field. xml:base is collected at both entry and
		// feed level, under separate field names.
		list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/feed/entry/link", new String[] { "href" }, "link"));
		list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/feed/entry", new String[] { "xml:base" }, "xmlbase"));
		list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/feed", new String[] { "xml:base" }, "feed_xmlbase"));
		list.add(new CharacterFieldHandler(com.a.a.a.c.CHARACTER, "/feed/logo", new String[0], "channel_image"));
	}

	public void addHtmlHandlers(ArrayList list)
	{
		list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/feed/entry/media:group/media:thumbnail", new String[] { "url" }, "thumb"));
		list.add(new CharacterFieldHandler(com.a.a.a.c.CHARACTER, "/feed/entry/media:group/media:description", new String[0], "description"));
		list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/feed/entry/media:group/media:content", new String[] { "url" }, "media_link"));
	}

	public void addTextHandlers(ArrayList list, boolean thumbnails, boolean content)
	{
		// Each flag adds its handler only when it is set; with both false the list is left as it
		// was.
		if (thumbnails)
			list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/feed/entry/media:thumbnail", new String[] { "url" }, "thumb"));
		if (content)
			list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/feed/entry/media:content", new String[] { "url" }, "media_link"));
	}
}
