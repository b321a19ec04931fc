/*
 * Per-pointer record in TouchDispatcher: pressed flag, id and owning zone.
 */
package com.brivirex.utils;

public final class PointerState {
	boolean pressed;
	int pointerId;
	TouchZone zone;

	PointerState(final int pointerId) {
		this.pointerId = pointerId;
	}
}
