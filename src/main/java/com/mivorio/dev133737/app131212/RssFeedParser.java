/*
 * Field collector for RSS 2.0 feeds. getFields maps item fields to paths under /rss/channel/item.
 * The three hooks add handlers that copy a tag attribute or the element text into a named field.
 */
package com.mivorio.dev133737.app131212;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * RSS 2.0: items under /rss/channel; the channel image is the default thumbnail, an enclosure the media link when media is supported.
 */
final class RssFeedParser implements FieldCollector
{
	private final boolean mediaSupport;

	RssFeedParser(final boolean mediaSupport)
	{
		this.mediaSupport = mediaSupport;
	}

	public Map getFields()
	{
		Map fields = new HashMap();
		fields.put("title", "/rss/channel/item/title");
		fields.put("link", "/rss/channel/item/link");
		fields.put("description", "/rss/channel/item/description");
		fields.put("pubdate", "/rss/channel/item/pubDate");
		fields.put("encoded", "/rss/channel/item/content:encoded");
		fields.put("ITEM", "/rss/channel/item");
		return fields;
	}

	public void addHandlers(ArrayList list)
	{
		// Without media support the enclosure url is never collected, so media_link can only come
		// from the Media RSS handlers added by the other hooks.
		if (mediaSupport)
			list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/rss/channel/item/enclosure", new String[] { "url" }, "media_link"));
		list.add(new CharacterFieldHandler(com.a.a.a.c.CHARACTER, "/rss/channel/image/url", new String[0], "channel_image"));
	}

	public void addHtmlHandlers(ArrayList list)
	{
		// These read children of media:group, while addTextHandlers reads media:thumbnail and
		// media:content placed directly under item.
		list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/rss/channel/item/media:group/media:thumbnail", new String[] { "url" }, "thumb"));
		list.add(new CharacterFieldHandler(com.a.a.a.c.CHARACTER, "/rss/channel/item/media:group/media:description", new String[0], "description"));
		list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/rss/channel/item/media:group/media:content", new String[] { "url" }, "media_link"));
	}

	public void addTextHandlers(ArrayList list, boolean thumbnails, boolean content)
	{
		// Each flag adds its own handler; with both false nothing is added.
		if (thumbnails)
			list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/rss/channel/item/media:thumbnail", new String[] { "url" }, "thumb"));
		if (content)
			list.add(new CharacterFieldHandler(com.a.a.a.c.TAG, "/rss/channel/item/media:content", new String[] { "url" }, "media_link"));
	}
}
