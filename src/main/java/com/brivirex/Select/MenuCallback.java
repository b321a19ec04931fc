/*
 * Notified with an item and the overlay action id picked for it.
 */
package com.brivirex.Select;

public interface MenuCallback {

	public void onItemAction(SelectableItemView item, int action);
	
	public void onMenuResult(int result);
}
