/*
 * Rotates a view about the horizontal axis through a pivot, from fromDegrees to toDegrees, while
 * scaling it by a ScaleType curve.
 */
package com.brivirex.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class VerticalFlipAnimation extends Animation
{
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private Camera camera;
    private final ScaleType scaleType;
    
    public VerticalFlipAnimation(final float fromDegrees, final float toDegrees, final float centerX, final float centerY, final ScaleType scaleType) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleType = scaleType;
    }
    
    @Override
    protected final void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        // Angle is linear in interpolatedTime: 0 to 180 degrees at t = 0.25 gives 45.
        final float degrees = this.fromDegrees + (this.toDegrees - this.fromDegrees) * interpolatedTime;
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        // The Camera comes from initialize, which the animation framework calls before any frame
        // is applied.
        final Camera camera = this.camera;
        final Matrix matrix = transformation.getMatrix();
        camera.save();
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Camera rotation is about the origin, so the pre-translate moves the pivot there and the
        // post-translate moves it back.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        // Pre-scaling about the pivot shrinks the view before it is rotated; SCALE_UP at t = 0.5
        // gives 0.505.
        matrix.preScale(this.scaleType.getScale(interpolatedTime), this.scaleType.getScale(interpolatedTime), centerX, centerY);
    }
    
    @Override
    public final void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }
}
