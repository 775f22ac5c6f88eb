/*
 * Callback for pinch scale updates; the detector is passed in so span and focus can be read from
 * it.
 */
package com.mivorio.dev133737.app131212;

public interface PinchListener {

    boolean onScale(PinchGestureDetector detector);

}
