/*
 * Routes touch events between registered TouchZones and the caller, keeping one PointerState per
 * pointer id. A pointer that goes down inside a zone's rectangle is owned by that zone, which gets
 * single-pointer down, move and up events, while dispatchTouchEvent returns null for them. A down
 * that hits no zone stays pending and is returned to the caller, and addZone with takePending can
 * later hand it to a new zone. The dispatcher is a lazily created singleton holding this state
 * across calls.
 */
package com.brivirex.utils;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class TouchDispatcher {
	static TouchDispatcher instance;
	/**
	 * Indexed by pointer id; entry 0 exists from construction and the list only grows.
	 */
	private final ArrayList<PointerState> pointers;
	private final HashSet<TouchZone> zones;
	/**
	 * Down event held while no zone has claimed it; addZone passes it on.
	 */
	private MotionEvent currentEvent;
	private PointerState capturedPointer;
	/**
	 * True from an unclaimed down until that pointer lifts or a zone takes it.
	 */
	private boolean dispatching;
	private boolean enabled;

	TouchDispatcher() {
		this.pointers = new ArrayList<PointerState>();
		this.zones = new HashSet<TouchZone>();
		this.enabled = true;
		this.pointers.add(new PointerState(0));
		this.dispatching = false;
	}

	/**
	 * Returns the down event only when it starts a pending gesture; an already pressed pointer, a
	 * down taken by a zone, or a second unclaimed down while one is pending all give null. Zones
	 * are tried in HashSet order, so with overlapping rectangles the winner is unspecified.
	 */
	private MotionEvent startPointer(final PointerState pointerState, final long downTime, final long eventTime, final float x, final float y, final int metaState) {
		if (!pointerState.pressed) {
			pointerState.pressed = true;
			final MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState);
			final Iterator<TouchZone> iterator = this.zones.iterator();
			while (iterator.hasNext()) {
				final TouchZone zone = iterator.next();
				if (zone.getZoneRect().contains((int) x, (int) y)) {
					pointerState.zone = zone;
					zone.onTouch(downEvent);
					downEvent.recycle();
					return null;
				}
			}
			// No zone was hit: keep the down event so a zone added later can take it over
			if (!this.dispatching) {
				this.dispatching = true;
				this.currentEvent = downEvent;
				this.capturedPointer = pointerState;
				return downEvent;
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
	 * An unpressed pointer gives null, so repeated ups do nothing; an owned pointer's up goes to
	 * its zone and releases the ownership.
	 */
	private MotionEvent endPointer(final PointerState state, final long downTime, final long eventTime, final float x, final float y, final int metaState) {
		if (!state.pressed) {
			return null;
		}
		state.pressed = false;
		final MotionEvent upEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, metaState);
		if (state.zone != null) {
			final TouchZone zone = state.zone;
			zone.onTouch(upEvent);
			state.zone = null;
			upEvent.recycle();
			return null;
		}
		// Only the pointer whose down is pending ends it; another pointer's up is consumed.
		if (this.dispatching && state == this.capturedPointer) {
			this.dispatching = false;
			return upEvent;
		}
		return null;
	}

	/**
	 * Returns the event the caller should pass on, or null when consumed. Each action runs at most
	 * one stage below; other actions such as ACTION_CANCEL come back unchanged and leave pointer
	 * state untouched.
	 */
	public final MotionEvent dispatchTouchEvent(final MotionEvent motionEvent) {
		if (!this.enabled) {
			return motionEvent;
		}
		final int action = motionEvent.getAction();
		final int size = this.pointers.size();
		MotionEvent afterDown = motionEvent;
		if (action == MotionEvent.ACTION_DOWN) {
			// A fresh ACTION_DOWN ends every tracked pointer first, the primary one included, clearing
			// state left by a gesture that never delivered its ups.
			for (int i = size - 1; i >= 0; --i) {
				final PointerState pointerState = this.pointers.get(i);
				// Ending a pending pointer here clears the pending state, and the up event it
				// returns is dropped.
				this.endPointer(pointerState, motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getX(), motionEvent.getY(),
						motionEvent.getMetaState());
				if (i == 0) {
					afterDown = this.startPointer(pointerState, motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getX(), motionEvent.getY(),
							motionEvent.getMetaState());
				}
			}
		}
		MotionEvent afterPointerDown = afterDown;
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			// Shift and mask pull the pointer index from the action: 0x0105 gives index 1 with
			// POINTER_DOWN.
			final int pointerIndex = (action >> 8) & 0xFF;
			final int pointerId = motionEvent.getPointerId(pointerIndex);
			// Grows the list until the new pointer id is a valid index, e.g. id 3 with size 1 adds
			// three entries.
			for (int j = size; j <= pointerId; ++j) {
				this.pointers.add(new PointerState(pointerId));
			}
			afterPointerDown = this.startPointer(this.pointers.get(pointerId), motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex),
					motionEvent.getMetaState());
		}
		MotionEvent afterMove = afterPointerDown;
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			afterMove = null;
			// Each tracked pressed pointer gets its own single-pointer move; the last tracked
			// pointer in the event decides the result, and only an unowned pointer during a
			// pending gesture yields a non-null event.
			for (int pointerCount = motionEvent.getPointerCount(), k = 0; k < pointerCount; ++k) {
				final int pointerId = motionEvent.getPointerId(k);
				MotionEvent moveEvent;
				if (pointerId < size) {
					final PointerState pointerState = this.pointers.get(pointerId);
					try {
						final long downTime = motionEvent.getDownTime();
						final long eventTime = motionEvent.getEventTime();
						final float x = motionEvent.getX(k);
						final float y = motionEvent.getY(k);
						final int metaState = motionEvent.getMetaState();
						if (pointerState.pressed) {
							moveEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, x, y, metaState);
							if (pointerState.zone != null) {
								final TouchZone zone = pointerState.zone;
								zone.onTouch(moveEvent);
								moveEvent.recycle();
								moveEvent = null;
							}
							else if (!this.dispatching) {
								moveEvent = null;
							}
						}
						else {
							moveEvent = null;
						}
					}
					catch (Exception ex) {
						moveEvent = afterMove;
					}
				}
				else {
					moveEvent = afterMove;
				}
				afterMove = moveEvent;
			}
		}
		MotionEvent afterPointerUp = afterMove;
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			final int pointerIndex = (action >> 8) & 0xFF;
			final int pointerId = motionEvent.getPointerId(pointerIndex);
			if (pointerId < size) {
				afterPointerUp = this.endPointer(this.pointers.get(pointerId), motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex),
						motionEvent.getMetaState());
			}
		}
		MotionEvent result = afterPointerUp;
		if (action == MotionEvent.ACTION_UP) {
			result = null;
			// Every pointer in the event is ended with the primary pointer's coordinates, and the
			// last tracked one decides the result.
			for (int pointerCount = motionEvent.getPointerCount(), l = 0; l < pointerCount; ++l) {
				final int pointerId = motionEvent.getPointerId(l);
				MotionEvent upResult;
				if (pointerId < size) {
					final PointerState pointerState = this.pointers.get(pointerId);
					try {
						upResult = this.endPointer(pointerState, motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getX(), motionEvent.getY(),
								motionEvent.getMetaState());
					}
					catch (Exception ex) {
						upResult = result;
					}
				}
				else {
					upResult = result;
				}
				result = upResult;
			}
		}
		return result;
	}

	/**
	 * Pointers the zone already owns keep their reference, so their remaining moves and up still
	 * reach it.
	 */
	public final boolean removeZone(final TouchZone touchZone) {
		this.zones.remove(touchZone);
		return true;
	}

	/**
	 * With takePending set, a pending unclaimed down event is handed to the new zone, which then owns that
	 * pointer until it lifts.
	 */
	public final boolean addZone(final TouchZone touchZone, final boolean takePending) {
		this.zones.add(touchZone);
		if (!takePending) {
			return true;
		}
		if (!this.dispatching || this.currentEvent == null) {
			return true;
		}
		this.dispatching = false;
		// The zone's rectangle is not checked here, and from now on this pointer's moves and up go
		// to it.
		this.capturedPointer.zone = touchZone;
		touchZone.onTouch(this.currentEvent);
		this.currentEvent = null;
		return true;
	}

	/**
	 * Each zone is removed before its reset; pointers still holding a cleared zone keep feeding it
	 * until they lift.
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
