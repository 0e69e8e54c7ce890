/*
 * Animation listener that, when a view animation ends, clears it and sets the view's real
 * translation on one axis, so the view stays at the position the animation only drew.
 */
package com.Calridex.app;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends a slide animation by clearing it and leaving the view at the given translation, so the
 * view stays where the animation took it.
 */
public class AnimationLis implements Animation.AnimationListener {
	private View v;
	private float value;
	private boolean vertical;

	/**
	 * @param value the translation to set when the animation ends
	 * @param vertical true sets translationY, false sets translationX
	 */
	public AnimationLis(View v, float value, boolean vertical) {
		this.v = v;
		this.value = value;
		this.vertical = vertical;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clearing first keeps a fill-after transformation from being drawn on top of the new
		// translation, which would move the view twice as far.
		v.clearAnimation();
		if (vertical) {
			v.setTranslationY(value);
		} else {
			v.setTranslationX(value);
		}
	}
}
