/*
 * Immutable record of one share-target choice: which activity was chosen, the time it was chosen
 * and the weight it counts for.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;

/**
 * One choice of a share target: the activity, when it was chosen and its weight.
 */
final class HistoricalRecord {
    final ComponentName activity;
    final long time;
    final float weight;

    HistoricalRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
