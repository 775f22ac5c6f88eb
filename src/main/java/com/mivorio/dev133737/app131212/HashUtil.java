/*
 * Folds a value into a running hash with multiplier 37, counting null as 0 and walking arrays
 * element by element, recursing into nested arrays.
 */
package com.mivorio.dev133737.app131212;

import java.lang.reflect.Array;

public final class HashUtil {

    public static int combineHash(int seed, Object value) {
        int hash;
        if (value == null) {
            hash = (seed * 37) + 0;
        } else if (!value.getClass().isArray()) {
            hash = (seed * 37) + value.hashCode();
        } else {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                // Each element feeds the next step, and an empty array returns the seed unchanged.
                // Example: seed 17 with {1, 2} gives 17*37+1 = 630, then 630*37+2 = 23312.
                seed = combineHash(seed, Array.get(value, i));
            }
            hash = seed;
        }
        return hash;
    }

}
