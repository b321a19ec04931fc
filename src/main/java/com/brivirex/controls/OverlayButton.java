/*
 * Draws one button of an overlay menu in its own window and acts as a touch zone while attached.
 * Down, move and up events pass their raw position to OverlayMenu.highlightAt, and releasing
 * dismisses the menu with the id of whatever view the menu has selected. moveTo runs a
 * PositionAnimation that moves the window and fades the content in from the zero alpha set at
 * construction; setOutAnimation fades it out and reports the end to the caller's listener.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brivirex.Select.DrawableIds;
import com.brivirex.Select.Id;
import com.brivirex.Select.Layout;
import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchZone;

public final class OverlayButton extends FrameLayout implements TouchZone {
	final OverlayMenu owner;
	
	public FrameLayout content;
	
	private PositionAnimation animation;
	
	protected int[] location = new int[2];
	protected Rect zoneRect = new Rect();
	
	public boolean isPlayButton;
	
	public OverlayButton(OverlayMenu owner, Context context, int id, int icon) {
		super(context);
		
		this.owner = owner;
		setId(id);
		
		// An icon of 0 marks the play button, drawn as a plain frame with its own background
		// instead of an inflated icon button.
		isPlayButton = (icon == 0);
		if(isPlayButton)
		{
			content = new FrameLayout(context);
			content.setBackgroundResource(DrawableIds.overlay_play_button);
		}
		else
		{
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  		      
			content = (FrameLayout) layoutInflater.inflate(Layout.overlay_button_full, null);
			
			ImageButton button = (ImageButton) content.findViewById(Id.Button);
			button.setImageResource(icon);
			// Not clickable, so selection is driven only by the touch zone via
			// OverlayMenu.highlightAt on the owner.
			button.setClickable(false);
		}
		
		// Starts invisible; the position animation raises alpha to 1.
		content.setAlpha(0);
		addView(content);
	}
	
	/**
	 * When OverlayMenu.enabled is false, start and end coincide, so only the fade-in plays, over
	 * 200 ms.
	 */
	public void moveTo(WindowManager.LayoutParams params, int toX, int toY) {
		if(OverlayMenu.enabled)
		{
			// Starts from the window's current x and y in params, which the animation then
			// rewrites frame by frame.
			animation = new PositionAnimation(owner, this, params, toX, toY);
			animation.setDuration(250);
		}
		else
		{
			animation = new PositionAnimation(owner, this, params, params.x, params.y);
			animation.setDuration(200);
		}
		
		content.startAnimation(animation);
	}
	
	public boolean isAnimationRunning() {
		return animation != null && animation.hasStarted() && animation.hasEnded();
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				OverlayMenu.highlightAt(owner, (int)event.getRawX(), (int)event.getRawY());
				break;
			}
				
			case MotionEvent.ACTION_MOVE: {
				OverlayMenu.highlightAt(owner, (int)event.getRawX(), (int)event.getRawY());
				break;
			}
				
			case MotionEvent.ACTION_UP: {
				OverlayMenu.highlightAt(owner, (int)event.getRawX(), (int)event.getRawY());
				if(owner.selectedView != null)
					owner.dismiss(owner.selectedView.getId());
				break;
			}
		}
		
		return false;
	}

	@Override
	public void reset() {
		;
	}

	public void cancelAnimation() {
		if(animation != null) {
			// Clears both references so nothing keeps the cancelled animation attached to the
			// content.
			animation.cancel();
			animation = null; 
			content.setAnimation(null);
		}
	}

	@Override 
	public Rect getZoneRect() {
		return zoneRect;
	}

	/* Add button to TouchDispatcher */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		TouchDispatcher.getInstance().addZone(this, false);
	}

	/* Remove button from TouchDispatcher */
	@Override
	protected void onDetachedFromWindow() {
		TouchDispatcher.getInstance().removeZone(this);
		super.onDetachedFromWindow();
	}
	
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		getLocationOnScreen(location);

		// The zone rectangle is the view's bounds moved by its screen location, refreshed on every
		// layout so hit tests follow the window.
		zoneRect.set(getLeft(), getTop(), getRight(), getBottom());
		zoneRect.offset(location[0], location[1]);
	}

	/** 
	 * Hide button 
	 * @param listener */
	public void setOutAnimation(Animation.AnimationListener listener) {
		if(isPlayButton == false)
		{
			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0f);
			alphaAnim.setDuration(300);
			alphaAnim.setAnimationListener(listener);
			content.startAnimation(alphaAnim);
		}
		else
		{
			// The play button skips the fade: a 10 ms animation at zero alpha still delivers the
			// listener's callbacks.
			AlphaAnimation alphaAnim = new AlphaAnimation(0f, 0f);
			alphaAnim.setDuration(10);
			alphaAnim.setAnimationListener(listener);
			content.startAnimation(alphaAnim);
		}
	}
}
