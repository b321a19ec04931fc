package com.brivirex.utils;

import android.view.View;

/**
 * Interface to receive notifications about drops, hovers and the end of a drag.
 */
public interface DropTarget {
	/**
	 * Handle an object being dropped on the DropTarget. This is called when 
	 * an item is dropped on the <i>view</i> that was registered as a 
	 * <i>dropTarget</i>.
	 * @param view
	 * @param dragSource
	 * @param dragView
	 * @return success
	 */
	public boolean onDrop(View view, DragSource dragSource, View dragView);
	
	/**
	 * Indicates that a drag was completed.
	 */
	public void onDragEnd(boolean dropped);
	
	/**
	 * Indicates that the drag has hovered over a valid drop target.
	 * @param x 			The X position of the touch event over the target relative to the target.
	 * @param y 			The Y position of the touch event over the target relative to the target.
	 * @param view 			The View that was hovered above.
	 * @param hoveringOver	If the drag has entered or left this view
	 * @param dragSource	The source of the drag
	 * @param dragView		The view being dragged
	 */
	public void onDragHover(int x, int y, View view, boolean hoveringOver, DragSource dragSource, View dragView);
}
