/*
 * Background job that snapshots the chooser model's history under its lock. It then writes each
 * record's activity, time and weight as XML attributes into the model's private history file.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's records to its history file, oldest first.
 */
final class PersistHistoryTask implements Runnable {
    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";

    private final ActivityChooserModel model;

    PersistHistoryTask(ActivityChooserModel model) {
        this.model = model;
    }

    public void run() {
        List records;
        // Copying under the model's lock lets the slow file write work on a fixed list without
        // holding up threads that change the records.
        synchronized (model.lock) {
            records = new ArrayList(model.historyRecords);
        }
        // Any failure, including one from close, is swallowed by the catch below. The file can
        // then be left partly written, with nothing reported to the caller.
        try {
            // MODE_PRIVATE replaces whatever the file held before.
            FileOutputStream out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, TAG_RECORDS);
                for (Object o : records) {
                    // Every element must be a HistoricalRecord. Anything else throws
                    // ClassCastException, which ends the write.
                    HistoricalRecord record = (HistoricalRecord) o;
                    serializer.startTag(null, TAG_RECORD);
                    serializer.attribute(null, "activity", record.activity.flattenToString());
                    // time and weight are written as their decimal string forms.
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, TAG_RECORD);
                }
                serializer.endTag(null, TAG_RECORDS);
                serializer.endDocument();
            } finally {
                out.close();
            }
        } catch (Exception e) {
        }
    }
}
