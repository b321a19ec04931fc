package com.brivirex.utils;

import android.view.View;

/**
 * Source of the views and data being dragged.
 */
public interface DragSource {
	/**
	 * This method is called to determine which item in your app is being dragged
	 *
	 * @return The data for the item that is being dragged or NULL when no item
	 */
	public Object getDragData();

	/**
	 * This method is called to acquire the view being dragged
	 *
	 * @param view The view that the user started to drag
	 * @param offset The offset of the view where the user started to drag
	 */
	public View getDragViewAt(View view, int[] offset);
}
