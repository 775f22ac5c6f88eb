/*
 * Final subclass of AudioBase that adds no members of its own.
 */
package com.mivorio.dev133737.app131212;

public final class ExtendedBaseActivity extends AudioBase {
}
