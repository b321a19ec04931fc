package com.brivirex.controls;

import android.view.MotionEvent;
import android.view.View;

/**
 * Callbacks for item presses and raw touches on list items.
 */
public interface ListItemTouchListener
{
	
	/**
	 * Called for a single tap, with the tapped item's view.
	 */
	void onItemPressed(View view);
	
	/**
	 * touchedId is the id of the row part touched, content or handle, or 0 for neither; down is
	 * true on ACTION_DOWN and false on ACTION_UP.
	 */
	void onItemTouch(int position, int touchedId, boolean down, MotionEvent event);

}
