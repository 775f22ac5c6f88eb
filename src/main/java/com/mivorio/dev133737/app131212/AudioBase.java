/*
 * Empty abstract base class that declares no fields or methods of its own.
 */
package com.mivorio.dev133737.app131212;

public abstract class AudioBase {
}
