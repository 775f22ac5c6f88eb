/*
 * Interface with no members of its own; the wrapper holds an optional instance.
 */
package com.mivorio.dev133737.app131212;

public interface StateCallback {
}
