/*
 * Callback for the id of the button picked in a popup.
 */
package com.brivirex.controls;

public interface PopupSelectionListener {
	void onSelected(int id);
}
