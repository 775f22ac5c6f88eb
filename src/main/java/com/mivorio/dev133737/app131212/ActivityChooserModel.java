package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Data model of the activities that can handle an intent. The activities are
 * ordered by a history policy using the records of earlier choices; the
 * records are read and written in the background from a file whose name is
 * given at instantiation.
 */
class ActivityChooserModel extends DataSetObservable {

    /**
     * guards the registry of models
     */
    private static final Object sRegistryLock = new Object();
    /**
     * models by history file name
     */
    private static final Map sRegistry = new HashMap();
    /**
     * background thread used for read/write asynchronously
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();
    static final String TAG = ActivityChooserModel.class.getSimpleName();
    /**
     * guards the activities and the historical records
     */
    final Object lock = new Object();
    /**
     * the application context
     */
    final Context context;
    /**
     * the resolved activities
     */
    private final List activities = new ArrayList();
    /**
     * the historical records
     */
    final List historyRecords = new ArrayList();
    /**
     * the file name for historical records
     */
    final String historyFileName;
    /**
     * the policy that sorts the activities by the historical records
     */
    private PlaylistChangeListener historyPolicy = new DefaultHistoryPolicy(this);
    /**
     * the intent for which we choose an activity
     */
    private Intent intent;
    /**
     * notified when an activity is chosen
     */
    private OnChooseActivityListener historyListener;
    /**
     * the maximal number of historical records
     */
    private int historySize;
    /**
     * Set again after a persist is scheduled; getInstance reads only while it and historyChanged
     * are both true.
     */
    private boolean historyStale;
    /**
     * Set when the first read is scheduled; addHistoricalRecord throws while it is false.
     */
    private boolean historyRead;
    boolean historyChanged;
    /**
     * a handler for scheduling tasks on the main thread
     */
    final Handler handler;

    /**
     * Creates a model; ".xml" is appended to a non-empty file name that lacks it.
     *
     * @param context         any context
     * @param historyFileName either a file name without path or a path together with name
     */
    private ActivityChooserModel(Context context, String historyFileName) {
        // Defaults: at most 50 records. Stale and changed both start true, so the first
        // getInstance schedules a read.
        historySize = 50;
        historyStale = true;
        historyRead = false;
        historyChanged = true;
        handler = new Handler();
        // The application context is kept because the static registry holds the model
        // indefinitely.
        this.context = context.getApplicationContext();
        // For example, "history" becomes "history.xml". Null or empty names are kept as given, and
        // then no file is read or written.
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        } else {
            this.historyFileName = historyFileName;
        }
    }

    /**
     * Gets the model for the given history file, creating it and starting to
     * read its history if needed.
     *
     * @param context         any context
     * @param historyFileName filename without path, or a full path
     * @return The model.
     */
    public static ActivityChooserModel getInstance(Context context, String historyFileName) {
        ActivityChooserModel model;
        // Keyed by the name as passed, so "history" and "history.xml" get separate models on the
        // same file.
        synchronized (sRegistryLock) {
            model = (ActivityChooserModel) sRegistry.get(historyFileName);
            if (model == null) {
                model = new ActivityChooserModel(context, historyFileName);
                sRegistry.put(historyFileName, model);
            }
            synchronized (model.lock) {
                // Only the first call for a model schedules a read. A persist clears
                // historyChanged, so it does not cause another read by itself.
                if (model.historyStale && model.historyChanged) {
                    model.historyStale = false;
                    model.historyRead = true;
                    if (!TextUtils.isEmpty(model.historyFileName))
                        sExecutor.execute(new ReadHistoryTask(model));
                }
            }
        }
        return model;
    }

    /**
     * Adds a historical record, persists the history and re-sorts the activities.
     *
     * @param record The record to add.
     * @return True if the record was added.
     */
    private boolean addHistoricalRecord(HistoricalRecord record) {
        boolean modified;
        synchronized (lock) {
            // ArrayList.add always returns true, so the rest always runs.
            modified = historyRecords.add(record);
            if (modified) {
                historyChanged = true;
                // Trimming comes before the persist, so the file never holds more than historySize
                // records.
                trimHistory();
                synchronized (lock) {
                    // The first getInstance call for a model sets historyRead, so this holds for
                    // every model from the registry.
                    if (!historyRead) throw new IllegalStateException("No preceding " +
                            "call to #readHistoricalData");
                    if (historyChanged) {
                        historyChanged = false;
                        historyStale = true;
                        // Without a file name, records stay in memory only.
                        if (!TextUtils.isEmpty(historyFileName))
                            sExecutor.execute(new PersistHistoryTask(this));
                    }
                }
                // Re-sorts so the new record affects the order at once.
                sortActivities();
            }
        }
        return modified;
    }

    final void sortActivities() {
        synchronized (lock) {
            // With no policy or no activities, nothing is sorted and observers are not notified.
            if (historyPolicy == null || activities.isEmpty()) return;
            PlaylistChangeListener policy = historyPolicy;
            Intent intent = this.intent;
            // The policy gets the activities list itself, which it may reorder, and a read-only
            // view of the records.
            policy.onListsUpdated(activities, Collections.unmodifiableList(historyRecords));
            notifyChanged();
        }
    }

    /**
     * Drops the oldest records beyond the maximal history size.
     */
    final void trimHistory() {
        List historyRecords = this.historyRecords;
        int historyRecordCount = historyRecords.size();
        // For example, 53 records with historySize 50 gives 3, and the three oldest are dropped.
        int oldRecordCount = historyRecordCount - historySize;
        if (oldRecordCount > 0) {
            historyChanged = true;
            // Removes from the front, so the records are expected oldest first.
            for (int i = 0; i < oldRecordCount; i++) historyRecords.remove(0);
        }
    }

    /**
     * Gets the number of activities.
     *
     * @return The activity count.
     */
    public final int getActivityCount() {
        synchronized (lock) {
            return activities.size();
        }
    }

    /**
     * Gets an activity at a given index.
     *
     * @param index The index.
     * @return The activity.
     */
    public final ResolveInfo getActivity(int index) {
        synchronized (lock) {
            return ((WeightedResolveInfo) activities.get(index)).resolveInfo;
        }
    }

    /**
     * Gets the index of an activity.
     *
     * @param activity The activity.
     * @return The index if found, -1 otherwise.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        // Compares by reference, so an equal but distinct ResolveInfo gives -1.
        List weightedResolveInfoList = activities;
        int weightedResolveInfoCount = weightedResolveInfoList.size();
        for (int i = 0; i < weightedResolveInfoCount; i++) {
            if (((WeightedResolveInfo) weightedResolveInfoList.get(i)).resolveInfo == activity)
                return i;
        }
        return -1;
    }

    /**
     * Gets the first activity of the sorted list.
     *
     * @return The default activity, <code>null</code> if there are no activities.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (lock) {
            if (!activities.isEmpty()) return ((WeightedResolveInfo) activities.get(0)).resolveInfo;
        }
        return null;
    }

    /**
     * Sets the intent describing the action for which to select an activity.
     *
     * @param intent The intent.
     */
    public final void setIntent(Intent intent) {
        synchronized (lock) {
            // The same instance is a no-op; an equal but distinct intent queries the package
            // manager again.
            if (this.intent == intent) return;
            this.intent = intent;
            activities.clear();
            if (this.intent != null) {
                List resolveInfoList = context.getPackageManager().queryIntentActivities(this.intent, 0);
                int resolveInfoCount = resolveInfoList.size();
                for (int i = 0; i < resolveInfoCount; i++) {
                    ResolveInfo resolveInfo = (ResolveInfo) resolveInfoList.get(i);
                    activities.add(new WeightedResolveInfo(this, resolveInfo));
                }
                sortActivities();
            } else {
                // A null intent leaves the list empty, so observers are notified here;
                // sortActivities would skip an empty list.
                notifyChanged();
            }
        }
    }

    /**
     * Sets the listener that is notified when an activity is chosen.
     *
     * @param listener The listener to be notified.
     */
    public final void setOnChooseActivityListener(OnChooseActivityListener listener) {
        historyListener = listener;
    }

    /**
     * Chooses the activity at the given index to handle the current intent and
     * adds a {@link HistoricalRecord} of the choice.
     *
     * @param index The index of the activity to choose.
     * @return An {@link Intent} for launching the activity or null if the
     * listener has consumed the choice.
     */
    public final Intent chooseActivity(int index) {
        // The index must be valid, or get throws IndexOutOfBoundsException.
        WeightedResolveInfo chosenActivity = (WeightedResolveInfo) activities.get(index);
        ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo
                .packageName, chosenActivity.resolveInfo.activityInfo.name);
        // Copied so that setting the component leaves the model's intent unchanged.
        Intent choiceIntent = new Intent(intent);
        choiceIntent.setComponent(chosenName);
        if (historyListener != null) {
            // A listener returning true consumes the choice: no record is added and null is
            // returned.
            if (historyListener.onChooseActivity()) return null;
        }
        // Each plain choice adds weight 1.0 for the component, stamped with the current time.
        HistoricalRecord historicalRecord = new HistoricalRecord(chosenName, System.currentTimeMillis(),
                1.0F);
        addHistoricalRecord(historicalRecord);
        return choiceIntent;
    }

    /**
     * Records a choice of the activity at the given index, weighted so that it
     * ranks above the current first activity.
     *
     * @param index The index of the selected activity.
     */
    public final void recordActivity(int index) {
        WeightedResolveInfo chosenActivity = (WeightedResolveInfo) activities.get(index);
        WeightedResolveInfo defaultActivity = (WeightedResolveInfo) activities.get(0);
        float weight;
        // For example, default weight 7 and chosen weight 3 give 7 - 3 + 5 = 9. Choosing index 0
        // itself gives 5.
        if (defaultActivity != null) weight = ((defaultActivity.weight - chosenActivity.weight)) + 5F;
        else weight = 1F;
        ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo
                .packageName, chosenActivity.resolveInfo.activityInfo.name);
        HistoricalRecord historicalRecord = new HistoricalRecord(chosenName, System.currentTimeMillis(), weight);
        addHistoricalRecord(historicalRecord);
    }
}
