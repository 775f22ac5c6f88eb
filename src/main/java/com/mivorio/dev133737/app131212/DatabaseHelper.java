/*
 * Opens the rssfeed.db SQLite database at schema version 2, with a channel table and an entry
 * table that points at its channel through channel_id. Building the helper opens a writable
 * database at once, so SQLiteOpenHelper runs onCreate or onUpgrade first; then each channel's
 * entries are pruned. An upgrade from version 1 only adds a column. Any other upgrade drops both
 * tables, deletes the files in the app's external cache folder and rebuilds the schema.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

final class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Read from RSSFeedProvider's class, so the version check in onUpgrade runs only when
     * assertions are enabled for that class.
     */
    private static final boolean assertionsDisabled = !RSSFeedProvider.class.desiredAssertionStatus();


    DatabaseHelper(final Context context)
    {
        // SQLiteOpenHelper compares version 2 with the stored version to choose between onCreate
        // and onUpgrade.
        super(context, "rssfeed.db", null, 2);
        // Runs in the constructor, so the first getWritableDatabase call, and with it any create
        // or upgrade, happens while the helper is built rather than on later use.
        trimEntries();
    }

    /**
     * Deletes the plain files directly inside this package's external cache folder. Subfolders are
     * not walked, and nothing happens when the folder does not exist.
     */
    private static void clearCache()
    {
       File dir;
       dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev133737.app131212/cache");
       if (dir.isDirectory())
       {
           final String[] files;
           files = dir.list();

           for (int i=0; i<files.length; i++)
           {
               new File(dir, files[i]).delete();
           }
       }
    }


    /**
     * Caps stored entries per channel: a channel with more than 200 entries is cut back to its 100
     * newest by pubdate, so one with 250 loses 150 rows and one with 180 is left alone. Column 0
     * of the channel query is _id, the first column in the table definition.
     */
    private void trimEntries()
    {
        SQLiteDatabase db;
        Cursor mainC;
        Cursor deleteC;
        db = getWritableDatabase();
        deleteC = null;

        mainC = db.rawQuery("SELECT * FROM rssfeed_channel", null);
        if (mainC != null && mainC.moveToFirst())
        {
            do
            {
                long channel_id;
                channel_id = mainC.getLong(0);
                // Because the threshold is 200 while 100 rows are kept, trimming runs in batches
                // rather than each time a channel passes 100.
                if (DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM rssfeed_entry WHERE channel_id=" + channel_id, null) > 200)
                {
                    // LIMIT -1 OFFSET 100 means no limit after skipping the first 100 rows, which
                    // selects every entry older than the newest 100. pubdate is TEXT, so the order
                    // is the string order of the stored dates.
                    deleteC = db.rawQuery("SELECT * FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id=" + channel_id
                                            + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)",
                                           null);
                    if (deleteC.moveToFirst())
                    {
                        do
                        {
                            int index;
                            // Files named in _data are removed before the rows, because after the
                            // DELETE their paths could no longer be found. The -1 check covers a
                            // table without that column.
                            index = deleteC.getColumnIndex("_data");
                            if (index != -1)
                            {
                                String data;
                                File file;
                                data = deleteC.getString(index);
                                file = new File(data);
                                if (file.exists()) file.delete();
                            }
                        }
                        while (deleteC.moveToNext());
                    }
                    deleteC.close();

                    // Uses the same subquery as the cursor above, so the rows deleted are exactly
                    // those whose files were just removed.
                    db.execSQL("DELETE FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id=" + channel_id
                                            + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
                }
            }
            while (mainC.moveToNext());
        }


        if (mainC != null) mainC.close();
        if (deleteC != null) deleteC.close();
    }


    @Override
    public final void onCreate(final SQLiteDatabase sqlitedatabase)
    {
        // Channel title and link are both UNIQUE, so inserting a second channel with a title or
        // link already stored fails.
        sqlitedatabase.execSQL("CREATE TABLE rssfeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "title TEXT UNIQUE,link TEXT UNIQUE,"
                            + "last_update TEXT);");
        // _data holds the path of a file stored for the entry, which trimEntries deletes together
        // with the row. pubdate and updated are stored as text.
        sqlitedatabase.execSQL("CREATE TABLE rssfeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "channel_id INTEGER,title TEXT,"
                            + "description TEXT,summary TEXT,"
                            + "content TEXT,link TEXT,"
                            + "pubdate TEXT,updated TEXT,"
                            + "author TEXT,thumb TEXT,"
                            + "has_been_read boolean,"
                            + "media_link TEXT,"
                            + "_data TEXT"
                            + ");");
    }


    @Override
    public final void onUpgrade(final SQLiteDatabase sqlitedatabase, final int oldVersion, final int newVersion)
    {
        if (!assertionsDisabled && newVersion != 2) throw new AssertionError();

        // From version 1 only media_link is added and existing rows are kept. The SQLException is
        // swallowed so that a column that already exists does not stop the upgrade.
        if (oldVersion == 1 && newVersion == 2)
        {
            try { sqlitedatabase.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN media_link TEXT"); }
            catch (SQLException sqlexception) {}
        }
        else
        {
            // Any other version step discards every channel and entry, then clears cached files
            // and recreates empty tables through onCreate.
            sqlitedatabase.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
            sqlitedatabase.execSQL("DROP TABLE IF EXISTS rssfeed_entry");

            clearCache();
            onCreate(sqlitedatabase);
        }
    }
}
