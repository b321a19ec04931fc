package com.brivirex.controls;

import android.view.View;

/**
 * Decides which item under a drag may be hovered, marks it, and takes the drop on it.
 */
public interface HoverDropHandler {
	/**
	 * Returns the view to treat as hovered for this drag over itemView.
	 */
	View acceptHover(View itemView, View draggedView);
	/**
	 * Called with true to mark itemView as hovered and with false to clear the mark.
	 */
	void setHovered(View itemView, boolean hovered);
	/**
	 * Returns whether itemView took the dragged view.
	 */
	boolean drop(View itemView, View draggedView);
}
