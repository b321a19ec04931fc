package com.brivirex.utils;

import android.graphics.Rect;
import android.view.View;

/**
 * A simple class that contains a view that is
 * a potential drop target.
 */
final public class DropTargetEntry {
	DropTarget callback;
	
	final DragController owner;

	/** Rect in screen coordinates that defines boundary of drag target. */
	Rect bounds;
	
	/** The view representing the drop target. */
	View view;
	
	/** Indicates if the drop bounds need to be recalculated. */
	boolean dirty;
	
	/** Whether the target keeps getting hover notifications while the drag moves inside it. */
	boolean hoverable;
	
	protected DropTargetEntry(DragController owner) {
		this.owner = owner;
	}
}
