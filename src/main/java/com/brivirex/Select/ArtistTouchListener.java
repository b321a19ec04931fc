/*
 * Callback for row presses and releases, plus completed clicks.
 */
package com.brivirex.Select;

import android.view.MotionEvent;

public interface ArtistTouchListener {
	public void onItemTouch(ListItem item, boolean touched, MotionEvent event);
	
	public void onItemClicked(ListItem item);
}
