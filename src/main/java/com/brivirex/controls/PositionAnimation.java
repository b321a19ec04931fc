/*
 * Moves an overlay button's window by rewriting its WindowManager layout parameters every frame
 * and pushing them with updateViewLayout, while fading its content in.
 */
package com.brivirex.controls;

import android.content.Context;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class PositionAnimation extends Animation {
	final OverlayMenu owner;
	WindowManager windowManager;
	OverlayButton view;
	WindowManager.LayoutParams layoutParams;
	int startX;
	int startY;
	int endX;
	int endY;
	
	public PositionAnimation(OverlayMenu owner, OverlayButton view, WindowManager.LayoutParams layoutParams, int endX, int endY) {
		super();
		this.owner = owner;
		windowManager = (WindowManager) owner.context.getSystemService(Context.WINDOW_SERVICE);
		this.view = view;
		this.layoutParams = layoutParams;
		startX = layoutParams.x;
		startY = layoutParams.y;
		
		this.endX = endX;
		this.endY = endY; 
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Position is end + (0.3 + 0.7t)(start - end): with start 0 and end 100, x is 70 at t = 0
		// and 0 at t = 1, finishing at the starting value.
		layoutParams.x = endX + (int)((0.3f + 0.7f * interpolatedTime) * (startX - endX));
		layoutParams.y = endY + (int)((0.3f + 0.7f * interpolatedTime) * (startY - endY)); 
		
		// Alpha is t squared, so 0.25 at the halfway point.
		view.content.setAlpha(interpolatedTime * interpolatedTime);
		windowManager.updateViewLayout(view, layoutParams);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
