package com.brivirex.controls;

/** Base class for internal popup views */
public abstract class ActivePopup {
	/** The global {@code ActivePopup} instance */
	protected static ActivePopup current;
	
	public abstract boolean isShown();
	public abstract void dismiss(int id);
	/**
	 * Dismisses the registered popup with id -1 if it is shown, and always clears the
	 * registration. Returns true only when something was dismissed.
	 */
	public static boolean dismissCurrent() {
		boolean result = false;
		
		if(current != null) {
			if(current.isShown()) {
				current.dismiss(-1);
				result = true;
			}
			current = null;
		}
		
		return result;
	}
}
