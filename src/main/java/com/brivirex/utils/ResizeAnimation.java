/*
 * Animates a view's height or width by rewriting its layout params on every frame and requesting
 * layout.
 */
package com.brivirex.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ResizeAnimation extends Animation {
	private View view;
	private boolean isHeight;
	private int targetSize;
	private int startSize;
	private boolean expanding;

	public ResizeAnimation(final View view, final boolean isHeight, final int targetSize, final boolean expanding) {
		this.startSize = 0;
		this.view = view;
		this.isHeight = isHeight;
		// Zero specs are UNSPECIFIED, so the start size is the view's natural content size.
		view.measure(0, 0);
		if (isHeight) {
			this.startSize = view.getMeasuredHeight();
		}
		else {
			this.startSize = view.getMeasuredWidth();
		}
		this.targetSize = targetSize;
		this.expanding = expanding;
	}

	@Override
	protected final void applyTransformation(final float interpolatedTime, final Transformation transformation) {
		int size;
		// Expanding moves from targetSize at t = 0 to the measured size at t = 1, otherwise from
		// the measured size to targetSize; with measured 200 and target 0, t = 0.25 gives 50
		// expanding and 150 otherwise.
		if (this.expanding) {
			size = (int) ((this.startSize - this.targetSize) * interpolatedTime) + this.targetSize;
		}
		else {
			size = this.targetSize + (int) ((this.startSize - this.targetSize) * (1.0f - interpolatedTime));
		}
		if (this.isHeight) {
			this.view.getLayoutParams().height = size;
		}
		else {
			this.view.getLayoutParams().width = size;
		}
		this.view.requestLayout();
	}

	@Override
	public final void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public final boolean willChangeBounds() {
		return true;
	}
}
