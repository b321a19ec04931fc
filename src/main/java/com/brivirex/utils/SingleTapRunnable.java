/*
 * Delayed check from ClickDetector: reports the single tap only if clickCount is still 1 and no
 * new press is down.
 */
package com.brivirex.utils;

import android.view.View;

final class SingleTapRunnable implements Runnable {
	final ClickDetector owner;
	final View view;

	SingleTapRunnable(final ClickDetector owner, final View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void run() {
		if (this.owner.clickCount == 1 && !this.owner.pressed) {
			this.owner.listener.onSingleTap(this.view);
		}
	}
}
