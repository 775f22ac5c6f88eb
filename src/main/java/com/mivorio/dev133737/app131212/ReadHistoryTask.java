/*
 * Loads saved chooser history in the background by parsing the model's history file as XML. Each
 * record element becomes a HistoricalRecord built from its activity, time and weight attributes,
 * and is added under the model's lock with a trim after every add. When parsing ends, normally or
 * by any non-missing-file exception, a sort of the activities is posted to the model's handler.
 */
package com.mivorio.dev133737.app131212;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reads the model's history file into its records, then re-sorts on the main thread. A missing
 * file leaves the history empty.
 */
final class ReadHistoryTask implements Runnable {
    private final ActivityChooserModel model;

    ReadHistoryTask(ActivityChooserModel model) {
        this.model = model;
    }

    public void run() {
        try {
            FileInputStream in = model.context.openFileInput(model.historyFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    // Only START_TAG events named PersistHistoryTask.TAG_RECORD are read; every
                    // other event and element is skipped.
                    if (type != XmlPullParser.START_TAG || !PersistHistoryTask.TAG_RECORD.equals(parser.getName())) continue;
                    HistoricalRecord record = new HistoricalRecord(
                            ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity")),
                            Long.parseLong(parser.getAttributeValue(null, "time")),
                            Float.parseFloat(parser.getAttributeValue(null, "weight")));
                    // The add and the trim share one lock hold, so other holders of model.lock
                    // never see the list past its trimmed size.
                    synchronized (model.lock) {
                        model.historyRecords.add(record);
                        model.trimHistory();
                    }
                }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            return;
        } catch (Exception e) {
        }
        model.handler.post(new Runnable() {
            public void run() {
                model.sortActivities();
            }
        });
    }
}
