package com.brivirex.controls;

import android.content.Context;
import android.widget.FrameLayout;

import com.brivirex.utils.TouchDispatcher;

/** Subclass to capture touch events */
final class PopupContainer extends FrameLayout {
	/**
	 * popup and owner receive the same instance from ButtonPopup: popup is used for dispatcher
	 * registration, owner for the zone rectangle.
	 */
	final ButtonPopup popup;
	final ButtonPopup owner;
	
	PopupContainer(ButtonPopup owner, Context context, ButtonPopup popup) {
		super(context);
		
		this.owner = owner;
		this.popup = popup;
	}
	
	/* Add menu to TouchDispatcher */
	@Override 
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The touch zone exists only while the popup content is attached to a window.
		TouchDispatcher.getInstance().addZone(popup, false);
	}

	/* Remove menu from TouchDispatcher */
	@Override 
	protected void onDetachedFromWindow() {
		TouchDispatcher.getInstance().removeZone(popup);
		super.onDetachedFromWindow();
	}
	
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		getLocationOnScreen(owner.anchorLocation);

		// Stores the container bounds, in screen coordinates, as the popup's touch zone; the screen
		// location already holds the container's offset in its parent.
		owner.zoneRect.set(0, 0, getWidth(), getHeight());
		owner.zoneRect.offset(owner.anchorLocation[0], owner.anchorLocation[1]);
	}
}
