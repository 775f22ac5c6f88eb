/*
 * Sizes the grid once it has been laid out. The column count is how many 96dp cells fit the
 * measured width, and the listener then unregisters itself.
 */
package com.mivorio.dev133737.app131212;

import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * Sets the grid's column count from its width once it is laid out, then removes itself.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	private static final int CELL_WIDTH_DP = 96;
	private final Dashboard_000 dashboard;

	public LayoutListener(Dashboard_000 dashboard)
	{
		this.dashboard = dashboard;
	}

	public void onGlobalLayout()
	{
		GridView gridview = (GridView)dashboard.findViewById(R.id.gridview);
		// No grid yet: the listener stays registered and tries again on the next layout pass.
		if(gridview == null)
			return;
		float density = gridview.getContext().getResources().getDisplayMetrics().density;
		// e.g. 1080px wide at density 3: 1080 / 288 = 3.75, cast down to 3 columns. max keeps one
		// column when the grid is narrower than a cell.
		gridview.setNumColumns(Math.max(1, (int)(gridview.getWidth() / (CELL_WIDTH_DP * density))));
		gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
