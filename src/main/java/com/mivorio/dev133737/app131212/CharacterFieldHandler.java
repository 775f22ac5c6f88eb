/*
 * Copies one value into a FeedWriter field under the name given at construction. The text callback
 * passes the element text, and the boolean callback passes the first attribute value when opened
 * is true.
 */
package com.mivorio.dev133737.app131212;

/**
 * Sets one FeedWriter field: from the element's text, or, for a TAG handler, from its first named
 * attribute.
 */
final class CharacterFieldHandler extends com.a.a.a.a
{
	private final String fieldName;

	CharacterFieldHandler(final com.a.a.a.c kind, final String path, final String[] attributeNames, final String fieldName)
	{
		super(kind, path, attributeNames);
		this.fieldName = fieldName;
	}

	@Override
	public final void a(final String text, final Object writer)
	{
		((FeedWriter)writer).setField(fieldName, text);
	}

	@Override
	public final void a(final boolean opened, final Object writer)
	{
		// Nothing is set when opened is false or attributes is empty.
		if (opened && attributes.length > 0)
			((FeedWriter)writer).setField(fieldName, attributes[0]);
	}
}
