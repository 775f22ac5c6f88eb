/*
 * A LinearLayout that takes its animation duration from the SlidingPanel XML attributes and loads
 * the fade animation at construction, with an animation listener bound to this panel.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean open = false;
	private Animation animation = null;

	Animation.AnimationListener animationListener = new PanelAnimationListener(
			this);

	public SlidingPanel(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		TypedArray styledAttrs = context.obtainStyledAttributes(
				attrs, R.styleable.SlidingPanel, 0, 0);
		// 300 ms applies when animationDuration is unset.
		duration = styledAttrs.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		// Returns the attribute array for reuse, so it must come after the last read.
		styledAttrs.recycle();

		animation = AnimationUtils.loadAnimation(context,
				R.anim.fade);
	}

}
