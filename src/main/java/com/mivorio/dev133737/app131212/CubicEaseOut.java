package com.mivorio.dev133737.app131212;

public final class CubicEaseOut {
    /** Cubic ease-out from 0 to changeValue over the given duration. */
    public static float interpolate(float time, float changeValue, float duration) {
        // Example: time 0 gives 0; time equal to duration gives changeValue.
        time = time / duration - 1.0F;
        return (time * (time * time) + 1.0F) * changeValue + 0.0F;
    }
}
