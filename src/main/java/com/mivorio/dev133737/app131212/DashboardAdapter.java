/*
 * Backs the dashboard grid. refresh reads the module count and titles and tells the grid to
 * redraw; release drops the dashboard and empties the adapter. refresh must not be called after
 * release, because it reads the class names through the dashboard field.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One labelled cell per module. The count comes from the class-name array and the labels from
 * activity_000_titles. Cells are plain labels, so the grid's item clicks still fire.
 */
public class DashboardAdapter extends BaseAdapter
{
	private Dashboard_000 dashboard;
	private String[] titles = new String[0];
	private int count = 0;

	public DashboardAdapter(Dashboard_000 dashboard)
	{
		this.dashboard = dashboard;
		refresh(dashboard);
	}

	public void refresh(Context context)
	{
		// The count follows the class-name array, not the titles. The titles array must therefore
		// have at least as many entries, or getItem and getView throw for the higher positions.
		count = dashboard.getClassNamesArray(context).length;
		titles = context.getResources().getStringArray(R.array.activity_000_titles);
		notifyDataSetChanged();
	}

	public void release()
	{
		dashboard = null;
		titles = new String[0];
		count = 0;
	}

	public int getCount()
	{
		return count;
	}

	public Object getItem(int position)
	{
		return titles[position];
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled cell is reused as it is; the cast relies on dashboard_cell inflating to a
		// TextView.
		TextView cell = (TextView)convertView;
		if(cell == null)
		{
			cell = (TextView)LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_cell, parent, false);
		}
		cell.setText(titles[position]);
		return cell;
	}
}
