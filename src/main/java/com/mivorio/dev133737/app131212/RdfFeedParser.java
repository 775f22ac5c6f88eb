/*
 * Field collector for RDF items that only supplies the field map: each key names a path under
 * /rdf:RDF/item, pubdate is read from dc:date, and ITEM marks the item element itself; all three
 * handler hooks add nothing.
 */
package com.mivorio.dev133737.app131212;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * RDF (RSS 1.0): items are siblings of the channel under /rdf:RDF.
 */
final class RdfFeedParser implements FieldCollector
{

	public Map getFields()
	{
		Map fields = new HashMap();
		fields.put("title", "/rdf:RDF/item/title");
		fields.put("link", "/rdf:RDF/item/link");
		fields.put("description", "/rdf:RDF/item/description");
		fields.put("pubdate", "/rdf:RDF/item/dc:date");
		fields.put("encoded", "/rdf:RDF/item/content:encoded");
		fields.put("ITEM", "/rdf:RDF/item");
		return fields;
	}

	public void addHandlers(ArrayList list)
	{

	}

	public void addHtmlHandlers(ArrayList list)
	{

	}

	public void addTextHandlers(ArrayList list, boolean thumbnails, boolean content)
	{

	}
}
