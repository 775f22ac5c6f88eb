package com.a.a.a;

import com.xmlstream.parser.handler.ElementHandler;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the streaming XML library's base handler. A TAG handler is called with true when
 * its element opens (its named attributes read into attributes) and false when it closes; a
 * CHARACTER handler is called with the element's text.
 */
public abstract class a implements ElementHandler {
    private final c kind;
    private final String path;
    private final String[] attributeNames;
    protected final String[] attributes;

    public a(c kind, String path, String... attributeNames) {
        this.kind = kind;
        this.path = path;
        this.attributeNames = attributeNames;
        this.attributes = new String[attributeNames.length];
    }

    public String getPath() {
        return path;
    }

    public void startElement(XmlPullParser parser, Object userData) {
        if (kind == c.TAG) {
            for (int i = 0; i < attributeNames.length; i++) {
                String value = parser.getAttributeValue(null, attributeNames[i]);
                attributes[i] = value == null ? "" : value;
            }
            a(true, userData);
        }
    }

    public void endElement(String text, Object userData) {
        if (kind == c.TAG) {
            a(false, userData);
        } else {
            a(text, userData);
        }
    }

    public void a(boolean opened, Object userData) {
    }

    public void a(String text, Object userData) {
    }
}
