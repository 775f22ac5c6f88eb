/*
 * Field collector for RDF channels that maps no item fields and adds one handler, which stores the
 * text at /rdf:RDF/image/url under channel_image; the HTML and text hooks add nothing.
 */
package com.mivorio.dev133737.app131212;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * RDF (RSS 1.0) channel: only its image, the default thumbnail.
 */
final class RdfChannelParser implements FieldCollector
{

	public Map getFields()
	{
		Map fields = new HashMap();

		return fields;
	}

	public void addHandlers(ArrayList list)
	{
		list.add(new CharacterFieldHandler(com.a.a.a.c.CHARACTER, "/rdf:RDF/image/url", new String[0], "channel_image"));
	}

	public void addHtmlHandlers(ArrayList list)
	{

	}

	public void addTextHandlers(ArrayList list, boolean thumbnails, boolean content)
	{

	}
}
