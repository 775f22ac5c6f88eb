/*
 * Equality helpers that accept null: two nulls are equal, and a null never equals a non-null
 * object.
 */
package com.mivorio.dev133737.app131212;

public final class EqualityUtil {

    public static boolean equalLongs(long long1, long long2) {
        return long1 == long2;
    }

    public static boolean equalObjects(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

}
