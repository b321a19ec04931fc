package com.brivirex.controls;

import android.view.View;

/**
 * Navigation between focusable views within an item view.
 */
public interface FocusHelper {
	View findNeighbor(View itemView, View current);
	void setFocusState(View itemView, boolean hasFocus);
	boolean isNeighbor(View itemView, View current);
}
