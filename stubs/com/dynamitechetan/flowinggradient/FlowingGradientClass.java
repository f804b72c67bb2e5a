/*
 * Replacement of a small flowing-gradient library that no registry serves: it runs an
 * animation-list drawable as a LinearLayout's background, fading between its frames.
 */
package com.dynamitechetan.flowinggradient;

import android.graphics.drawable.AnimationDrawable;
import android.widget.LinearLayout;

public class FlowingGradientClass {

	private int backgroundResource;
	private int duration = 4000;
	private LinearLayout layout;

	public FlowingGradientClass setBackgroundResource(int resId) {
		backgroundResource = resId;
		return this;
	}

	public FlowingGradientClass onLinearLayout(LinearLayout layout) {
		this.layout = layout;
		return this;
	}

	public FlowingGradientClass setTransitionDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public FlowingGradientClass start() {
		layout.setBackgroundResource(backgroundResource);
		AnimationDrawable frames = (AnimationDrawable) layout.getBackground();
		frames.setEnterFadeDuration(duration);
		frames.setExitFadeDuration(duration);
		frames.start();
		return this;
	}
}
