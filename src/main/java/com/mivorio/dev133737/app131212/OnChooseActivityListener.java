/*
 * One-method hook; a false result lets recording of the choice go ahead.
 */
package com.mivorio.dev133737.app131212;

/**
 * Told of a choice before it is recorded; returning true consumes it.
 */
interface OnChooseActivityListener {
    boolean onChooseActivity();
}
