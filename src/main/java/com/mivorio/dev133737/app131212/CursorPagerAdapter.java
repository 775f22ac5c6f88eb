/*
 * Fragment pager adapter backed by a Cursor, with one page per row, built by the subclass's
 * getFragment after the cursor moves to that row. instantiateItem records the _id of each page
 * object in itemIds and destroyItem removes it again; getItemPosition maps that id through idMap
 * to a current position. With a null cursor, dataValid is false, the count is zero and
 * instantiateItem throws.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter {
	protected boolean dataValid;
	protected int idColumn;
	protected Cursor cursor;
	protected Context context;
	/**
	 * Maps each live page object to the _id of its row, for use by getItemPosition.
	 */
	protected HashMap itemIds = new HashMap();
	/**
	 * Maps a row _id to its current position; while it is null, getItemPosition reports
	 * POSITION_NONE for every page.
	 */
	protected SparseIntArray idMap;

	public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
		super(fm);
		boolean cursorPresent = cursor != null;
		this.cursor = cursor;
		this.dataValid = cursorPresent;
		this.context = context;
		// A cursor without an _id column throws IllegalArgumentException here.
		this.idColumn = cursorPresent?cursor.getColumnIndexOrThrow("_id"):-1;
	}

	public abstract Fragment getFragment(Cursor cursor);

	@Override
	public void destroyItem(ViewGroup container, int position, Object instance) {
		itemIds.remove(instance);
		super.destroyItem(container, position, instance);
	}

	@Override
	public int getCount() {
		return this.dataValid?this.cursor.getCount() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		if(this.dataValid) {
			// getFragment reads the current row, so the cursor is positioned first.
			this.cursor.moveToPosition(position);
			fragment = getFragment(cursor);
		} else {
			fragment = null;
		}
		return fragment;
	}

	public long getItemId(int position) {
		// Ids come from the _id column, falling back to the position.
		return this.dataValid && this.cursor.moveToPosition(position)?this.cursor.getInt(this.idColumn):position;
	}

	@Override
	public int getItemPosition(Object object) {
		Integer itemId = (Integer) itemIds.get(object);
		// Unknown fragments or a null idMap give POSITION_NONE, so the pager recreates the page.
		return itemId != null && idMap != null ? idMap.get(itemId.intValue(), POSITION_NONE) : POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if(!this.dataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		} else if(!this.cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn\'t move cursor to position " + position);
		} else {
			// The id is read while the cursor sits on this row, and the page returned by super is
			// then keyed by it in itemIds.
			int itemId = this.cursor.getInt(this.idColumn);
			Object item = super.instantiateItem(container, position);
			itemIds.put(item, itemId);
			return item;
		}
	}
}
