/*
 * Single-entry, fixed-size list holding the XSPF playlist content type in lowercase.
 */
package com.mivorio.dev133737.app131212;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of a playlist document rather than an audio stream.
 */
final class FourthStreamFormat {
    static final List<String> types = Arrays.asList("application/xspf+xml");
}
