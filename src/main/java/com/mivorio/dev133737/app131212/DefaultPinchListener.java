/*
 * Pinch listener that ignores every scale event and always returns true.
 */
package com.mivorio.dev133737.app131212;

public class DefaultPinchListener implements PinchListener {

    @Override
    public boolean onScale(PinchGestureDetector detector) {
        return true;
    }

}
