/*
 * Fixed-size circular buffer of chars with a power-of-two capacity, so indices wrap by ANDing with
 * mask. head is the slot of the oldest char and size is the count; when the buffer is full, adding
 * at one end overwrites the char at the other end instead of growing. endsWith compares the newest
 * chars against a pattern, and toString copies the contents in order across the wrap point.
 */
package com.mivorio.dev133737.app131212;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    final char[] elements;
    /**
     * Always capacity - 1; for example, capacity 8 gives mask 7, which maps index 9 to 1.
     */
    int mask;
    int head;
    int size;

    public CharRingBuffer(int initialCapacity) {
        int capacity;

        // Round up to the next power of two, at least 4
        if (initialCapacity < 4) {
            capacity = 4;
        } else {
            // Spreads the top bit of n - 1 rightward and then adds one, giving the next power of
            // two: 5 becomes 4, then 7, then 8, and 8 stays 8.
            capacity = initialCapacity - 1;
            capacity |= (capacity >>> 1);
            capacity |= (capacity >>> 2);
            capacity |= (capacity >>> 4);
            capacity |= (capacity >>> 8);
            capacity |= (capacity >>> 16);
            capacity++;
        }
        elements = new char[capacity];
        mask = elements.length - 1;
    }

    public final int remainingCapacity() {
        return this.elements.length - this.size;
    }

    public final void addFirst(char e) {
        // When the buffer is full, head - 1 is the slot of the newest char, so that char is
        // overwritten and size stays at capacity.
        this.elements[this.head = this.head - 1 & this.mask] = e;
        if (this.size != this.elements.length) {
            size++;
        }
    }

    public final boolean addLast(char e) {
        // When the buffer is full, head + size wraps to head itself, so the oldest char is
        // replaced and head advances by one.
        elements[head + size & mask] = e;
        if (size == elements.length) {
            head = head + 1 & mask;
        } else {
            size++;
        }
        return true;
    }

    /** Checks whether the last chars in the buffer equal the given pattern. */
    public final boolean endsWith(CharSequence pattern) {
        boolean match = false;

        if (size >= pattern.length()) {
            final int len = pattern.length();
            final int head = this.head;
            // Unmasked start index. For example, capacity 4, head 3, size 3 and pattern length 2
            // give 4, so slots 0 and 1 are compared; an empty pattern always matches.
            final int tail = head + size - pattern.length();
            for (int i = 0; i < len; i++) {
                if (elements[((tail + i) & mask)] != pattern.charAt(i)) {
                    return match;
                }
            }
            match = true;
        }
        return match;
    }

    /** Checks whether the last chars in the buffer equal the given pattern. */
    public final boolean endsWith(char[] pattern) {
        boolean match = false;

        if (size >= pattern.length) {
            final int len = pattern.length;
            final int head = this.head;
            final int tail = head + size - pattern.length;
            for (int i = 0; i < len; i++) {
                if (elements[((tail + i) & mask)] != pattern[i]) {
                    return match;
                }
            }
            match = true;
        }
        return match;
    }

    public final char removeFirst() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        char x = elements[head];
        head = head + 1 & mask;
        size--;
        return x;
    }

    public final char peekFirst() {
        return size == 0 ? 0 : elements[head];
    }

    public final char peekLast() {
        return size == 0 ? 0 : elements[head + size - 1 & mask];
    }

    @Override
    public final String toString() {
        char[] result = new char[size];
        if (size > 0) {
            int head = this.head;
            int tail = head + size & mask;

            if (head < tail) {
                System.arraycopy(this.elements, head, result, 0, size);
            } else if (head == 0) {
                System.arraycopy(this.elements, 0, result, 0, size);
            } else if (head >= tail) {
                // For example, capacity 8, head 6 and size 4 copy slots 6 and 7, then slots 0 and
                // 1.
                int len = this.elements.length - head;
                System.arraycopy(elements, head, result, 0, len);
                System.arraycopy(elements, 0, result, len, tail);
            }
        }
        return new String(result);
    }
}
