/*
 * Adds to WebView a check of whether its content can still scroll horizontally in a given
 * direction.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView
{
	public ExtendedWebView(Context context)
	{
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * range is the scrollable distance: with range 200, a negative direction is true while offset
	 * > 0 and a positive one while offset < 199; with range 0 both are false.
	 */
	public final boolean canScrollHorizontallyBy(int direction)
	{
		final int offset = this.computeHorizontalScrollOffset();
		final int range = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
		if(range == 0) return false;
		if(direction < 0)
		{
			return offset > 0;
		}
		else
		{
			return offset < range - 1;
		}
	}
}
