package com.xmlstream.parser.handler;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the streaming XML library's element handler, which no registry serves: it is bound
 * to one element path ("/rss/channel/item/title") and told when that element opens and closes.
 */
public interface ElementHandler {
    String getPath();

    void startElement(XmlPullParser parser, Object userData);

    void endElement(String text, Object userData);
}
