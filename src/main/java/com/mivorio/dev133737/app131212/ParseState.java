/*
 * advance takes one input character and returns the next state. It writes entity text into the
 * output buffer and the entity's name into the entity buffer, and the caller acts on the state it
 * gets back.
 */
package com.mivorio.dev133737.app131212;

/**
 * States of HtmlEntityReader. The raw text of an entity is kept in the output buffer while its
 * name collects in the entity buffer; a known name is replaced by its character, anything else
 * is let through as written.
 */
enum ParseState {
    NORMAL,
    IN_AMP,
    FLUSHING,
    FLUSHING_WITHIN_AMP;

    private static final int MAX_NAME = 30;
    private static final String[] NAMES = { "amp", "lt", "gt", "quot", "apos", "nbsp", "hellip", "mdash", "ndash", "lsquo", "rsquo", "ldquo", "rdquo", "copy", "reg" };
    private static final char[] CHARS = { '&', '<', '>', '"', '\'', '\u00a0', '\u2026', '\u2014', '\u2013', '\u2018', '\u2019', '\u201c', '\u201d', '\u00a9', '\u00ae' };

    ParseState advance(char c, CharRingBuffer entity, CharRingBuffer output) {
        // Outside an entity only '&' matters. Other characters are not written here, and the state
        // drops back to NORMAL.
        if (this != IN_AMP) {
            if (c != '&') {
                return NORMAL;
            }
            // A new entity starts with an empty name and its '&' already in output, so an unknown
            // name can be passed on exactly as written.
            clear(entity);
            output.addLast('&');
            return IN_AMP;
        }
        if (c == ';') {
            String name = entity.toString();
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(name)) {
                    // For a known name, the raw "&name" is wiped from output and replaced by the
                    // one character, e.g. "&hellip;" becomes the ellipsis. This relies on output
                    // holding nothing but the entity's own text.
                    clear(output);
                    output.addLast(CHARS[i]);
                    return FLUSHING;
                }
            }
            output.addLast(c);
            return FLUSHING;
        }
        output.addLast(c);
        if (c == '&') {
            clear(entity);
            return FLUSHING_WITHIN_AMP;
        }
        // Names take letters and digits only, up to 30. The 31st letter, or any other character
        // such as a space, ends the entity without replacement.
        if (Character.isLetterOrDigit(c) && entity.size < MAX_NAME) {
            entity.addLast(c);
            return IN_AMP;
        }
        return FLUSHING;
    }

    boolean hasPendingEntity() {
        return this == IN_AMP;
    }

    boolean isIntermediate() {
        return this == IN_AMP;
    }

    /**
     * An entity cut off by the end of the input stays as written.
     */
    static void flush(CharRingBuffer output) {
    }

    /**
     * Empties the buffer one character at a time from the front.
     */
    private static void clear(CharRingBuffer buffer) {
        while (buffer.size > 0) {
            buffer.removeFirst();
        }
    }
}
