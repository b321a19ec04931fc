/*
 * Finishes dismissing one OverlayMenu button after its out-animation. When the animation ends, the
 * button's window is removed from the WindowManager and the button is unregistered as a drag drop
 * target. Start and repeat events are ignored.
 */
package com.brivirex.controls;

import android.view.WindowManager;
import android.view.animation.Animation;

import com.brivirex.utils.DragController;

final class PopupRemoveListener implements Animation.AnimationListener {
	final OverlayMenu popupMenu;
	final WindowManager windowManager;
	final OverlayButton popup;

	
	PopupRemoveListener(OverlayMenu owner, WindowManager windowManager, OverlayButton popup) {
		this.popupMenu = owner;
		this.windowManager = windowManager;
		this.popup = popup;
	}
	
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		windowManager.removeView(popup);
		
		DragController.getInstance().removeDropTarget(popup);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
