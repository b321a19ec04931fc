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

	/**
	 * Measures unconstrained at construction to take the current size as startSize.
	 */
	public ResizeAnimation(final View view, final boolean isHeight, final int targetSize, final boolean expanding) {
		this.startSize = 0;
		this.view = view;
		this.isHeight = isHeight;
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
	protected final void applyTransformation(final float n, final Transformation transformation) {
		int targetSize;
		if (this.expanding) {
			// Both branches interpolate between targetSize and startSize; expanding moves towards
			// startSize, otherwise towards targetSize.
			targetSize = (int) ((this.startSize - this.targetSize) * n) + this.targetSize;
		}
		else {
			targetSize = this.targetSize + (int) ((this.startSize - this.targetSize) * (1.0f - n));
		}
		if (this.isHeight) {
			this.view.getLayoutParams().height = targetSize;
		}
		else {
			this.view.getLayoutParams().width = targetSize;
		}
		// Layout must be requested each frame for the changed size to appear.
		this.view.requestLayout();
	}

	@Override
	public final void initialize(final int n, final int n2, final int n3, final int n4) {
		super.initialize(n, n2, n3, n4);
	}

	/**
	 * The view's bounds change during the animation.
	 */
	@Override
	public final boolean willChangeBounds() {
		return true;
	}
}
