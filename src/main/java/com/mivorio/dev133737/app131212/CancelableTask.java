/*
 * Marker interface that extends Cancelable without adding any methods.
 */
package com.mivorio.dev133737.app131212;

public interface CancelableTask extends Cancelable {
}
