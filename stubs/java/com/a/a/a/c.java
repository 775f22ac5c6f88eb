package com.a.a.a;

/**
 * Stand-in for the streaming XML library's handler kinds: TAG handlers hear an element open and
 * close (with its attributes), CHARACTER handlers get its text.
 */
public enum c {
    TAG,
    CHARACTER
}
