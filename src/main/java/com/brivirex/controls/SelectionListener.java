package com.brivirex.controls;

/**
 * Receives the id of the chosen item, or -1 when dismissed without a choice.
 */
public interface SelectionListener {
	void onSelected(int id);
}
