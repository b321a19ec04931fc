package com.brivirex.utils;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Routes pointer events to registered zones by where each pointer went down, and hands back
 * whatever no zone consumed.
 */
public final class TouchDispatcher {
	static TouchDispatcher instance;
	private final ArrayList<PointerState> pointers;
	private final HashSet<TouchZone> zones;
	private MotionEvent currentEvent;
	private PointerState capturedPointer;
	private boolean dispatching;
	private boolean enabled;

	static {
		TouchDispatcher.instance = null;
	}

	TouchDispatcher() {
		this.pointers = new ArrayList<PointerState>();
		this.zones = new HashSet<TouchZone>();
		this.enabled = true;
		// Pointer id 0 always has a state, so primary-pointer lookups never fall off the list.
		this.pointers.add(new PointerState(0));
		this.dispatching = false;
	}

	/**
	 * Returns the down event only when no zone contains the point and nothing is already pending;
	 * a zone hit consumes and recycles it.
	 */
	private MotionEvent startPointer(final PointerState pointerState, final long n, final long n2, final float n3, final float n4, final int n5) {
		if (!pointerState.pressed) {
			pointerState.pressed = true;
			final MotionEvent obtain = MotionEvent.obtain(n, n2, 0, n3, n4, n5);
			final Iterator<TouchZone> iterator = this.zones.iterator();
			while (iterator.hasNext()) {
				final TouchZone next = iterator.next();
				if (next.getZoneRect().contains((int) n3, (int) n4)) {
					pointerState.zone = next;
					final int pointerId = pointerState.pointerId;
					next.onTouch(obtain);
					obtain.recycle();
					return null;
				}
			}
			// No zone was hit: keep the down event so a zone added later can take it over
			if (!this.dispatching) {
				this.dispatching = true;
				this.currentEvent = obtain;
				this.capturedPointer = pointerState;
				return obtain;
			}
			return null;
		}
		return null;
	}

	public static TouchDispatcher getInstance() {
		if (TouchDispatcher.instance == null) {
			TouchDispatcher.instance = new TouchDispatcher();
		}
		return TouchDispatcher.instance;
	}

	/**
	 * Sends the up event to the pointer's zone and clears the binding; without a zone, the up is
	 * returned only if an unclaimed down was pending.
	 */
	private MotionEvent endPointer(final PointerState state, final long n, final long n2, final float n3, final float n4, final int n5) {
		if (!state.pressed) {
			return null;
		}
		state.pressed = false;
		final MotionEvent obtain = MotionEvent.obtain(n, n2, 1, n3, n4, n5);
		if (state.zone != null) {
			final TouchZone zone = state.zone;
			final int pointerId = state.pointerId;
			zone.onTouch(obtain);
			state.zone = null;
			obtain.recycle();
			return null;
		}
		// Only the pointer whose down is pending ends it; another pointer's up is consumed.
		if (this.dispatching && state == this.capturedPointer) {
			this.dispatching = false;
			return obtain;
		}
		return null;
	}

	public final MotionEvent dispatchTouchEvent(final MotionEvent motionEvent) {
		if (!this.enabled) {
			return motionEvent;
		}
		final int action = motionEvent.getAction();
		final int size = this.pointers.size();
		MotionEvent startPointer = motionEvent;
		if (action == 0) {
			startPointer = motionEvent;
			// A fresh ACTION_DOWN ends every tracked pointer first, the primary one included, clearing
			// state left by a gesture that never delivered its ups.
			for (int i = size - 1; i >= 0; --i) {
				final PointerState pointerState = this.pointers.get(i);
				this.endPointer(pointerState, motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getX(), motionEvent.getY(),
						motionEvent.getMetaState());
				if (i == 0) {
					startPointer = this.startPointer(pointerState, motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getX(), motionEvent.getY(),
							motionEvent.getMetaState());
				}
			}
		}
		MotionEvent endPointer = startPointer;
		if ((action & 0xFF) == 0x5) {
			// The pointer index sits in bits 8 to 15 of the action.
			final int n = (action >> 8) & 0xFF;
			final int pointerId = motionEvent.getPointerId(n);
			// Grows the list so the new pointer id can be used directly as an index.
			for (int j = size; j <= pointerId; ++j) {
				this.pointers.add(new PointerState(pointerId));
			}
			endPointer = this.startPointer(this.pointers.get(pointerId), motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getX(n), motionEvent.getY(n),
					motionEvent.getMetaState());
		}
		MotionEvent startPointer2 = endPointer;
		// For moves, the result is the event from the last pointer in the event; zone-bound
		// pointers consume theirs.
		if ((action & 0xFF) == 0x2) {
			startPointer2 = null;
			for (int pointerCount = motionEvent.getPointerCount(), k = 0; k < pointerCount; ++k) {
				final int pointerId2 = motionEvent.getPointerId(k);
				MotionEvent motionEvent2;
				if (pointerId2 < size) {
					final PointerState pointerState2 = this.pointers.get(pointerId2);
					try {
						final long downTime = motionEvent.getDownTime();
						final long eventTime = motionEvent.getEventTime();
						final float x = motionEvent.getX(k);
						final float y = motionEvent.getY(k);
						final int metaState = motionEvent.getMetaState();
						if (pointerState2.pressed) {
							motionEvent2 = MotionEvent.obtain(downTime, eventTime, 2, x, y, metaState);
							if (pointerState2.zone != null) {
								final TouchZone zone = pointerState2.zone;
								final int zonePointerId = pointerState2.pointerId;
								zone.onTouch(motionEvent2);
								motionEvent2.recycle();
								motionEvent2 = null;
							}
							else if (!this.dispatching) {
								motionEvent2 = null;
							}
						}
						else {
							motionEvent2 = null;
						}
					}
					catch (Exception ex) {
						motionEvent2 = startPointer2;
					}
				}
				else {
					motionEvent2 = startPointer2;
				}
				startPointer2 = motionEvent2;
			}
		}
		MotionEvent endPointer2 = startPointer2;
		if ((action & 0xFF) == 0x6) {
			final int n2 = (action >> 8) & 0xFF;
			final int pointerId3 = motionEvent.getPointerId(n2);
			endPointer2 = startPointer2;
			// Ids never seen on a down are ignored.
			if (pointerId3 < size) {
				endPointer2 = this.endPointer(this.pointers.get(pointerId3), motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getX(n2), motionEvent.getY(n2),
						motionEvent.getMetaState());
			}
		}
		MotionEvent endPointer3 = endPointer2;
		if (action == 1) {
			final int n3 = 0;
			endPointer3 = null;
			for (int pointerCount2 = motionEvent.getPointerCount(), l = n3; l < pointerCount2; ++l) {
				final int pointerId4 = motionEvent.getPointerId(l);
				MotionEvent motionEvent3;
				if (pointerId4 < size) {
					final PointerState pointerState3 = this.pointers.get(pointerId4);
					MotionEvent endPointer4;
					try {
						// Every pointer is ended with the primary coordinates, since ACTION_UP
						// carries the final position there.
						endPointer4 = this.endPointer(pointerState3, motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getX(), motionEvent.getY(),
								motionEvent.getMetaState());
					}
					catch (Exception ex2) {
						endPointer4 = endPointer3;
					}
					motionEvent3 = endPointer4;
				}
				else {
					motionEvent3 = endPointer3;
				}
				endPointer3 = motionEvent3;
			}
		}
		// Null means the event was consumed by a zone; otherwise the caller should handle the
		// returned event.
		return endPointer3;
	}

	public final boolean removeZone(final TouchZone touchZone) {
		this.zones.remove(touchZone);
		return true;
	}

	/**
	 * With b set, a pending unclaimed down event is handed to the new zone, which then owns that
	 * pointer until it lifts.
	 */
	public final boolean addZone(final TouchZone touchZone, final boolean b) {
		this.zones.add(touchZone);
		for (final TouchZone zone : this.zones) {
		}
		if (!b) {
			return true;
		}
		if (!this.dispatching || this.currentEvent == null) {
			return true;
		}
		this.dispatching = false;
		this.capturedPointer.zone = touchZone;
		final int capturedPointerId = this.capturedPointer.pointerId;
		touchZone.onTouch(this.currentEvent);
		this.currentEvent = null;
		return true;
	}

	/**
	 * Each zone is reset after being removed, so reset may not add itself back during the loop.
	 */
	public final void clearZones() {
		final Iterator<TouchZone> iterator = this.zones.iterator();
		while (iterator.hasNext()) {
			final TouchZone touchZone = iterator.next();
			iterator.remove();
			touchZone.reset();
		}
	}
}
