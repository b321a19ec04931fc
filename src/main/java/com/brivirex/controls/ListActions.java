/*
 * Lists the operations a list offers for editing its items, including placeholders and inserts
 * from a DragSource, and for ending or cancelling a drag.
 */
package com.brivirex.controls;

import android.view.View;

import com.brivirex.utils.DragSource;

public interface ListActions
{
	
	void clearItems();
	
	boolean removePlaceholder(int dataIndex);

	void moveItem(int from, int to);
	
	void insertItem(View touchedView, int insertIndex, boolean selected, DragSource source);
	
	void removeItem(int dataIndex);

	void endDrag();
	
	void cancelDrag();

}
