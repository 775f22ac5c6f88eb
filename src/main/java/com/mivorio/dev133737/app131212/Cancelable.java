/*
 * Single-method interface for cancelling work, with a flag that allows interruption.
 */
package com.mivorio.dev133737.app131212;

public interface Cancelable {
    boolean cancel(boolean mayInterrupt);
}
