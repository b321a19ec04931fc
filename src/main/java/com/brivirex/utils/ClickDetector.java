/*
 * Turns down and up events into tap callbacks on a TapListener. A press counts as a click only
 * when it lasts under 150 ms, and clicks on one view chain while each new down comes within 350 ms
 * of the previous click. With waitForDoubleTap set, the first click posts a SingleTapRunnable that
 * reports a single tap 350 ms later unless a second click came first.
 */
package com.brivirex.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public final class ClickDetector {
	private static Handler handler;
	TapListener listener;
	boolean pressed;
	int clickCount;
	private View lastView;
	private long lastClickTime;
	private boolean singleTapEnabled;
	private boolean waitForDoubleTap;

	public ClickDetector(final TapListener tapListener) {
		this(tapListener, true);
	}

	public ClickDetector(final TapListener tapListener, final boolean waitForDoubleTap) {
		this.singleTapEnabled = true;
		this.waitForDoubleTap = waitForDoubleTap;
		// The Handler is static and built by the first instance, so it binds to the Looper of the
		// thread that constructed it.
		if (ClickDetector.handler == null) {
			ClickDetector.handler = new Handler();
		}
		this.listener = tapListener;
	}

	public final void onTouch(final View view, final MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		default: {
			return;
		}
		case MotionEvent.ACTION_DOWN: {
			this.pressed = true;
			break;
		}
		case MotionEvent.ACTION_UP: {
			this.pressed = false;
			break;
		}
		}
		if (this.pressed) {
			final long eventTime = motionEvent.getEventTime();
			if (view == this.lastView) {
				if (eventTime - this.lastClickTime > 350L) {
					this.clickCount = 0;
					return;
				}
			}
			else {
				this.lastView = view;
				this.clickCount = 0;
			}
		}
		else if (view == this.lastView) {
			if (motionEvent.getEventTime() - motionEvent.getDownTime() < 150L) {
				this.lastClickTime = motionEvent.getEventTime();
				++this.clickCount;
				if (this.clickCount == 1) {
					if (this.singleTapEnabled) {
						if (this.waitForDoubleTap) {
							ClickDetector.handler.postDelayed(new SingleTapRunnable(this, view), 350L);
						}
						else {
							this.listener.onSingleTap(view);
						}
					}
				}
				else if (this.clickCount == 2 && this.waitForDoubleTap) {
					// Example: up at 100 ms, down at 300 and up at 380 give count 2 and
					// onDoubleTap, and the runnable later sees 2 and stays silent.
					this.listener.onDoubleTap(view);
				}
			}
			else {
				this.clickCount = 0;
			}
		}
		else {
			this.lastView = null;
		}
	}
}
