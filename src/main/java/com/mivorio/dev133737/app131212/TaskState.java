/*
 * Lifecycle values of a background playlist task: PENDING, RUNNING, then one of three end states.
 */
package com.mivorio.dev133737.app131212;

/**
 * State of a background playlist task (file read or write, expansion).
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
