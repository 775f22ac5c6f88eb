package com.xmlstream.parser;

import android.util.Xml;

import com.xmlstream.parser.handler.ElementHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the streaming XML library, which no registry serves. It reads a document in one
 * pass and hands each element to the handlers bound to its path, with the element's whole text
 * when it closes. Paths use qualified names ("/rss/channel/item/content:encoded"). abort() may
 * come from another thread; parsing then stops.
 */
public final class StreamParser {
    private static final String[] HTML_ENTITIES = { "nbsp", "\u00a0", "hellip", "\u2026", "mdash", "\u2014", "ndash", "\u2013",
            "lsquo", "\u2018", "rsquo", "\u2019", "ldquo", "\u201c", "rdquo", "\u201d", "copy", "\u00a9", "reg", "\u00ae" };

    private final ElementHandler[] handlers;
    private volatile boolean aborted;

    public StreamParser(ElementHandler[] handlers) {
        this.handlers = handlers;
    }

    public void abort() {
        aborted = true;
    }

    public void parse(InputStream in, Object userData) throws IOException, StreamParseException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
            parser.setInput(in, null);
            for (int i = 0; i < HTML_ENTITIES.length; i += 2) {
                parser.defineEntityReplacementText(HTML_ENTITIES[i], HTML_ENTITIES[i + 1]);
            }
            List<String> paths = new ArrayList<String>();
            List<StringBuilder> texts = new ArrayList<StringBuilder>();
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !aborted; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String path = (paths.isEmpty() ? "" : paths.get(paths.size() - 1)) + "/" + parser.getName();
                    paths.add(path);
                    texts.add(new StringBuilder());
                    for (ElementHandler handler : handlers) {
                        if (path.equals(handler.getPath())) {
                            handler.startElement(parser, userData);
                        }
                    }
                } else if (event == XmlPullParser.TEXT) {
                    for (StringBuilder text : texts) {
                        text.append(parser.getText());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String path = paths.remove(paths.size() - 1);
                    String text = texts.remove(texts.size() - 1).toString().trim();
                    for (ElementHandler handler : handlers) {
                        if (path.equals(handler.getPath())) {
                            handler.endElement(text, userData);
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new StreamParseException(e.getMessage());
        }
    }
}
