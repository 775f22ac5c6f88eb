/*
 * Contract for one feed format's paths. The map says where each entry field sits, and the add
 * methods append that format's extra handlers to a shared list, with flags choosing thumbnails and
 * content.
 */
package com.mivorio.dev133737.app131212;

import java.util.ArrayList;
import java.util.Map;

/**
 * The element paths of one feed format: getFields maps each entry field (and ITEM, the entry
 * element) to its path; the add methods contribute the format's other handlers.
 */
interface FieldCollector
{
	/**
	 * The map and lists are raw, so their element types are kept only by agreement between callers
	 * and implementers.
	 */
	Map getFields();

	void addHandlers(ArrayList list);

	/** Handlers for YouTube's media group. */
	void addHtmlHandlers(ArrayList list);

	/** Handlers for the item's media thumbnail and content. */
	void addTextHandlers(ArrayList list, boolean thumbnails, boolean content);
}
