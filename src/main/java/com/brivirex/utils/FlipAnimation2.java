package com.brivirex.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates the view about the X axis through the given centre while scaling it by the ScaleType
 * curve at the same progress.
 */
public final class FlipAnimation2 extends Animation
{
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private Camera camera;
    private final ScaleType scaleType;
    
    public FlipAnimation2(final float fromDegrees, final float toDegrees, final float centerX, final float centerY, final ScaleType scaleType) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleType = scaleType;
    }
    
    @Override
    protected final void applyTransformation(final float n, final Transformation transformation) {
        // Linear interpolation: from 0 to 180 at progress 0.25 gives 45 degrees.
        final float n2 = this.fromDegrees + (this.toDegrees - this.fromDegrees) * n;
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        // The camera is created in initialize, so the animation must be initialised before the
        // first frame or this is null.
        final Camera camera = this.camera;
        final Matrix matrix = transformation.getMatrix();
        // save and restore keep each frame's rotation from piling onto the previous one on the
        // shared camera.
        camera.save();
        camera.rotateX(n2);
        camera.getMatrix(matrix);
        camera.restore();
        // Pre- and post-translation move the rotation pivot from the origin to the centre point.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        // Scaling is applied about the same centre so the view shrinks or grows in place.
        matrix.preScale(this.scaleType.getScale(n), this.scaleType.getScale(n), centerX, centerY);
    }
    
    @Override
    public final void initialize(final int n, final int n2, final int n3, final int n4) {
        super.initialize(n, n2, n3, n4);
        this.camera = new Camera();
    }
}
