package com.xmlstream.parser;

/**
 * Stand-in for the streaming XML library's parse error: the document is not well-formed XML.
 */
public class StreamParseException extends Exception {
    public StreamParseException(String message) {
        super(message);
    }
}
