/*
 * Dismisses the track info dialog and clears closing so a later hide can run.
 */
package com.brivirex.controls;

final class HideRunnable implements Runnable {
	final HideAnimationListener owner;
	
	HideRunnable(HideAnimationListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.owner.dialog.dismiss();
		owner.owner.closing = false;
	}
}
