/*
 * Region TouchDispatcher hit-tests by rectangle and feeds one pointer's events.
 */
package com.brivirex.utils;

import android.graphics.Rect;
import android.view.MotionEvent;

public interface TouchZone {
	boolean onTouch(final MotionEvent event);

	Rect getZoneRect();

	void reset();
}
