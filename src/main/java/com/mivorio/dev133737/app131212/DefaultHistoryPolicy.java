/*
 * Scores each chooser activity by the history records that name its package, then sorts the
 * activity list. The package-keyed map is rebuilt on every call, so scores from one call never
 * carry into the next.
 */
package com.mivorio.dev133737.app131212;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DefaultHistoryPolicy implements PlaylistChangeListener {
    private final Map scores;
    final ActivityChooserModel model;

    DefaultHistoryPolicy(ActivityChooserModel activityChooserModel) {
        this.model = activityChooserModel;
        this.scores = new HashMap();
    }

    @Override
    public final void onListsUpdated(List activities, List historicalRecords) {
        Map scores = this.scores;
        // Weights are reset to 0 and the map is rebuilt; if two activities share a package name,
        // the later one keeps the map entry.
        scores.clear();
        int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            WeightedResolveInfo activity = (WeightedResolveInfo) activities.get(i);
            activity.weight = 0.0f;
            scores.put(activity.resolveInfo.activityInfo.packageName, activity);
        }
        // Newer records count more; each older record's weight decays by 5%.
        float nextRecordWeight = 1.0f;
        // Walks from the last record backward, and the factor shrinks only when a record matches a
        // listed activity; three matching records of weight 1 add 1, 0.95 and 0.9025.
        for (int i = historicalRecords.size() - 1; i >= 0; i--) {
            HistoricalRecord historicalRecord = (HistoricalRecord) historicalRecords.get(i);
            WeightedResolveInfo chosenActivity = (WeightedResolveInfo) scores.get(historicalRecord.activity.getPackageName());
            if (chosenActivity != null) {
                chosenActivity.weight += historicalRecord.weight * nextRecordWeight;
                nextRecordWeight *= 0.95f;
            }
        }
        // Sorts the caller's list in place by WeightedResolveInfo's natural order.
        Collections.sort(activities);
    }
}
