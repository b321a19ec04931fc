package com.brivirex.controls;

import android.view.MotionEvent;
import android.view.View;

/**
 * Callbacks for item presses and raw touches on list items.
 */
public interface ItemTouchListener
{
	
	void onItemPressed(View view);
	
	void onItemTouch(int pointerId, int touchAction, boolean dragging, MotionEvent mev);

}
