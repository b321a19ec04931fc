/*
 * Finishes the track info view's flip-out: the frame is hidden and its animation cleared, then
 * HideRunnable dismisses the dialog 100 ms later on this thread's looper.
 */
package com.brivirex.controls;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener {
	final TrackInfoView owner;
	
	HideAnimationListener(TrackInfoView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.frame.setVisibility(View.GONE);
		owner.frame.setAnimation(null);
		
		new Handler().postDelayed(new HideRunnable(this), 100);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
