/*
 * Builds a two-stage Y-axis flip for a ViewAnimator: the shown child turns away while shrinking,
 * then the next child turns in while growing. Each half takes 300 ms. Each FlipAnimation
 * interpolates an angle over normalized time and turns it into a matrix with a Camera made in
 * initialize. It then scales the matrix about the center by its ScaleType's factor.
 */
package com.brivirex.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * An animation that rotates the view on the Y axis between two specified angles
 * and scales it while rotating.
 */
final public class FlipAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final ScaleType scaleType;
	private Camera camera;
	/**
	 * Passed to scaleType.apply on every frame; the constructor fixes it at 0.6.
	 */
	private float depth;

	private FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, ScaleType scaleType) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = 0.6f;
		this.scaleType = (scaleType != null ? scaleType : ScaleType.SCALE_CYCLE);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera exists only after this runs, so applyTransformation relies on the framework
		// initializing the animation first.
		camera = new Camera();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void applyTransformation(float t, Transformation transformation) {
		final float fromDegrees = this.fromDegrees;
		// Linear in t, e.g. from 0 to 90 degrees at t = 0.5 gives 45.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * t;

		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;
		final Matrix matrix = transformation.getMatrix();

		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// The camera rotates about the origin, so shifting by the center before and back after
		// makes the view turn around its middle.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);

		// One factor serves both axes, so the view keeps its aspect ratio while it scales about
		// its center.
		matrix.preScale(scaleType.apply(depth, t), scaleType.apply(depth, t), centerX, centerY);
	}

	/**
	 * Flip the ViewAnimator.
	 */
	public static void flip(ViewAnimator viewAnimator, FlipDirection direction) {
		final View view = viewAnimator.getCurrentView();
		
		final int currentId = viewAnimator.getDisplayedChild();
		// Wraps after the last child, e.g. with 3 children and index 2 shown, the next is 0, which
		// swaps the direction below.
		final int nextId = (currentId + 1) % viewAnimator.getChildCount();
		
		viewAnimator.getChildAt(nextId);
		
		if (nextId < currentId) {
			// we're gonna be flipping back
			direction = direction.opposite();
		}

		Animation[] animations = new Animation[2];
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;

		// the current view rotates out and shrinks
		Animation outFlip = new FlipAnimation(FlipDirection.getDefaultAngle(), direction.getEndAngle(), centerX, centerY, ScaleType.SCALE_DOWN);
		outFlip.setDuration(300);
		outFlip.setFillAfter(true);
		outFlip.setInterpolator(new AccelerateInterpolator());
		AnimationSet outSet = new AnimationSet(true);
		outSet.addAnimation(outFlip);
		animations[0] = outSet;

		// the next view rotates in and grows once the first half is done
		Animation inFlip = new FlipAnimation(direction.getStartAngle(), FlipDirection.getResetAngle(), centerX, centerY, ScaleType.SCALE_UP);
		inFlip.setDuration(300);
		inFlip.setFillAfter(true);
		inFlip.setInterpolator(new AccelerateInterpolator());
		// Delaying the incoming half by the outgoing half's 300 ms runs them back to back, 600 ms
		// in total.
		inFlip.setStartOffset(300);
		AnimationSet inSet = new AnimationSet(true);
		inSet.addAnimation(inFlip);
		animations[1] = inSet;

		viewAnimator.setOutAnimation(animations[0]);
		viewAnimator.setInAnimation(animations[1]);
		
		viewAnimator.showNext();
	}
}
