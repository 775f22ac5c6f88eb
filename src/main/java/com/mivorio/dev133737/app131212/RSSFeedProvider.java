/*
 * Serves two SQLite tables through five URI patterns: a plural path covers a whole table, a "/#"
 * path one row by _id, and "entrieslist" the entry table again. Every call maps the URI with
 * matcher; table then picks the table, while select and args put the row id first in the WHERE
 * clause and its arguments. Entry queries default to newest first, and every change notifies
 * observers of the URI. Inserting an entry also stores a cache file path in its _data column, and
 * openFile opens that path.
 */
package com.mivorio.dev133737.app131212;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The feed database: channels and their entries, newest first. Each entry has a file (_data)
 * behind its URI for its thumbnail.
 */
public class RSSFeedProvider extends ContentProvider
{
	private static final String AUTHORITY = "com.mivorio.dev133737.app131212.provider.RSSFeed";
	private static final int CHANNELS = 1;
	private static final int CHANNEL_ID = 2;
	private static final int ENTRIES = 3;
	private static final int ENTRY_ID = 4;
	private static final int ENTRIES_LIST = 5;
	/**
	 * An unmatched URI gives NO_MATCH, which table rejects with IllegalArgumentException, so every
	 * operation fails at once on an unknown path.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		matcher.addURI(AUTHORITY, "channels", CHANNELS);
		matcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
		matcher.addURI(AUTHORITY, "entries", ENTRIES);
		matcher.addURI(AUTHORITY, "entries/#", ENTRY_ID);
		matcher.addURI(AUTHORITY, "entrieslist", ENTRIES_LIST);
	}

	/**
	 * Created in onCreate, which runs before any query or change reaches the provider.
	 */
	private DatabaseHelper helper;

	@Override
	public boolean onCreate()
	{
		helper = new DatabaseHelper(getContext());
		return true;
	}

	private static String table(final int match)
	{
		switch (match)
		{
		case CHANNELS:
		case CHANNEL_ID:
			return "rssfeed_channel";
		case ENTRIES:
		case ENTRY_ID:
		case ENTRIES_LIST:
			return "rssfeed_entry";
		default:
			throw new IllegalArgumentException("Unknown URI");
		}
	}

	/** A single-row URI narrows the selection to its id. */
	private static String select(final int match, final Uri uri, final String selection)
	{
		if (match != CHANNEL_ID && match != ENTRY_ID)
			return selection;
		// For entries/7 with selection "title = ?", this gives "_id = ? AND (title = ?)". The
		// parentheses stop an OR in the caller's selection from bypassing the id test.
		return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	/** The id of a single-row URI goes first in the arguments, for the "?" that select puts first. */
	private static String[] args(final int match, final Uri uri, final String[] selectionArgs)
	{
		if (match != CHANNEL_ID && match != ENTRY_ID)
			return selectionArgs;
		// For entries/7 with arguments {"x"} the result is {"7", "x"}; with null arguments it is
		// just {"7"}.
		String[] all = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		all[0] = String.valueOf(ContentUris.parseId(uri));
		if (selectionArgs != null)
			System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
		return all;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
	{
		int match = matcher.match(uri);
		// Channel URIs keep the caller's order, which may be null. Entry URIs without an order get
		// "pubdate DESC".
		String order = sortOrder == null && match != CHANNELS && match != CHANNEL_ID ? "pubdate DESC" : sortOrder;
		Cursor c = helper.getReadableDatabase().query(table(match), projection, select(match, uri, selection), args(match, uri, selectionArgs), null, null, order);
		// Registering the query URI lets this cursor see the notifyChange calls made by insert,
		// update and delete for that URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * An entry's has_date is not a column of its own; its file is made in the thumbnail cache.
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues values)
	{
		int match = matcher.match(uri);
		// Copied so that removing has_date leaves the caller's values untouched.
		ContentValues row = new ContentValues(values);
		row.remove("has_date");
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = db.insert(table(match), null, row);
		// A failed insert returns null and sends no change notification.
		if (id < 0)
			return null;
		if (match == ENTRIES)
		{
			// The path comes from the new row id: id 12 gives 12.jpg in this directory. mkdirs
			// makes only the directory, and no image file is written here.
			File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev133737.app131212/cache");
			dir.mkdirs();
			ContentValues data = new ContentValues();
			data.put("_data", new File(dir, id + ".jpg").getPath());
			// A second write is needed because the id, and so the file name, is known only after
			// the insert.
			db.update("rssfeed_entry", data, "_id = ?", new String[] { String.valueOf(id) });
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned URI ends in the new id, for example entries plus id 12 gives entries/12.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
	{
		int match = matcher.match(uri);
		// For a single-row URI the count is 0 or 1, because the id test is joined to the selection
		// with AND.
		int count = helper.getWritableDatabase().update(table(match), values, select(match, uri, selection), args(match, uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs)
	{
		int match = matcher.match(uri);
		// Same narrowing as update: entries/7 deletes at most row 7, even when the selection would
		// match more.
		int count = helper.getWritableDatabase().delete(table(match), select(match, uri, selection), args(match, uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(final Uri uri)
	{
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException
	{
		// openFileHelper queries this URI for its _data column and opens that path in the given
		// mode. Entry rows get _data when they are inserted.
		return openFileHelper(uri, mode);
	}
}
