/*
 * Fixed-size list of PLS content types in lowercase; Arrays.asList makes add and remove throw.
 */
package com.mivorio.dev133737.app131212;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of a playlist document rather than an audio stream.
 */
final class FirstStreamFormat {
    static final List<String> types = Arrays.asList("audio/x-scpls", "audio/scpls");
}
