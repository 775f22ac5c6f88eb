/*
 * A TextView that always reports itself focused and passes on only focus gains, so behaviour that
 * needs focus, such as marquee scrolling, keeps running after the view or window loses focus.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	@Override
	public boolean isFocused() {
		return true;
	}
	
	public ScrollingTextView(final Context context) {
		super(context);
	}
	
	public ScrollingTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(final boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Losses are dropped so the view never leaves its focused state.
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasWindowFocus) {
		if (hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}

}
