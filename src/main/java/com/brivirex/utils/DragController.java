package com.brivirex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Drags views to registered drop targets. A drag is started right away via
 * {@link #startDragAt(View, DragSource, int, int)} or after a press via
 * {@link #beginDrag(View, DragSource, MotionEvent)}.
 * <p>
 * Any number of {@link DropTarget}s can be registered, and are associated
 * with Views to determine in-bounds locations. Bounds of targets that are
 * marked dirty are recalculated from the view's screen location.
 */
public final class DragController {
	/**
	 * Not final, so these state values can be reassigned.
	 */
	public static int STATE_IDLE     = 0;
	public static int STATE_PENDING  = 1;
	public static int STATE_DRAGGING = 2;

	private static DragController instance;
	
	// Context
	private Context context;
	private WindowManager windowManager;
	
	private ArrayList dropTargets;
	private Handler handler;

	// State machine
	int state = STATE_IDLE;
	
	private View dragShadowView;
	private View dragView;

	private DragSource dragSource;

	private Bitmap dragBitmap;
	private WindowManager.LayoutParams layoutParams;

	// Current touch tracking
	private long pressTime;
	int downX;
	int downY;
	private int[] screenOffset = new int[2];
	
	private DropTargetEntry currentTarget;
	private DropTargetEntry hoverTarget;
	
	private int[] tmpLocation = new int[2];
	
	public DragController(Context context) {
	    this.context = context;
		this.handler = new Handler();
		
		instance = this;
		
		dropTargets = new ArrayList();
	}
	
	public static DragController getInstance() {
		return instance;
	}
	
	private void updateDragPosition(int x, int y) {
	
		// The shadow window is placed at the touch point plus the offset filled by the drag
		// source.
		layoutParams.x = screenOffset[0] + x;
		layoutParams.y = screenOffset[1] + y;
		windowManager.updateViewLayout(dragShadowView, layoutParams);

		// search for the first drop target containing the position, falling back to the current target
		DropTargetEntry bestEntry = currentTarget;
		
		final Iterator iterator = dropTargets.iterator();
		while (iterator.hasNext()) {
			DropTargetEntry entry = (DropTargetEntry) iterator.next();
			// Bounds are read lazily from the view's screen location on the first move after a
			// target is marked dirty.
			if (entry.dirty) {
				entry.dirty = false;
				entry.view.getLocationOnScreen(tmpLocation);
				entry.bounds.set(tmpLocation[0], tmpLocation[1], tmpLocation[0] + entry.view.getWidth(), tmpLocation[1] + entry.view.getHeight());
			}
			
			if (entry.bounds.contains(x, y)) {
				bestEntry = entry;
				break;
			}
		}
		
		// When the hover target changes, the old one gets hoveringOver=false before the new one
		// gets true; coordinates are relative to each target's bounds.
		if (hoverTarget != bestEntry) {
			if (hoverTarget != null) {
				hoverTarget.callback.onDragHover(x - hoverTarget.bounds.left, y - hoverTarget.bounds.top, hoverTarget.view, false, dragSource, dragView);
			}
			
			hoverTarget = bestEntry;
			if (hoverTarget != null) {
				hoverTarget.callback.onDragHover(x - hoverTarget.bounds.left, y - hoverTarget.bounds.top, hoverTarget.view, true, dragSource, dragView);
			}
		}
		else if ((hoverTarget != null) && (hoverTarget.hoverable)) {
			hoverTarget.callback.onDragHover(x - hoverTarget.bounds.left, y - hoverTarget.bounds.top, hoverTarget.view, true, dragSource, dragView);
		}
	}

	public final void clearTarget() {
		currentTarget = null;
	}
	
	public final void markTargetDirty(View view) {
		final Iterator iterator = dropTargets.iterator();
		while (iterator.hasNext()) {
			DropTargetEntry entry = (DropTargetEntry) iterator.next();
			if (entry.view == view) {
				// mark as dirty, will need to recalculate bounds
				entry.dirty = true;
				break;
			}
		}
	}
	
	public final boolean beginDrag(View view, DragSource source, MotionEvent motionEvent) {
		// aquire drag view and data
		dragView = view;
		dragSource = source;
		
		downX = (int) motionEvent.getRawX();
		downY = (int) motionEvent.getRawY();
		// The press time is compared in onTouchEvent with a 300 ms hold threshold before movement
		// can start the drag.
		pressTime = motionEvent.getEventTime();
		
		state = STATE_PENDING;
		
		// add pending drag
		handler.postDelayed(new DragStartTask(this), 600);
		
		return true;
	}
	
	public final boolean startDragAt(View view, DragSource source, int x, int y) {
		dragView = view;
		dragSource = source;
		
		downX = x;
		downY = y;
		
		return startDrag(x, y);
	}
	
	public final void registerDropTarget(View view, DropTarget callback) {
		// Sets the fallback target only; it is not added to the list and gets no onDragEnd, and
		// calling again replaces it.
		currentTarget = new DropTargetEntry(this);
		currentTarget.view = view;
		currentTarget.callback = callback;
		currentTarget.hoverable = false;
		currentTarget.bounds = new Rect(0, 0, 0, 0);
		currentTarget.dirty = false;
	}

	public final void addDropTargetAt(View view, DropTarget callback, boolean hoverable, boolean front) {
		addDropTarget(view, callback, 0, 0, 0, 0, hoverable, front);
	}
	
	public final void addDropTarget(View view, DropTarget callback, int left, int top, int width, int height, boolean hoverable, boolean front) {
		// setup drop target entry
		DropTargetEntry entry = new DropTargetEntry(this);
		entry.view = view;
		entry.callback = callback;
		entry.hoverable = hoverable;
		entry.bounds = new Rect(left, top, left + width, top + height);
		// A zero width means the bounds are unknown, so they are read from the view on the next
		// move.
		entry.dirty = (width == 0);
		
		// Front entries are checked first and take precedence in hit testing.
		if (front) {
			// if we are projecting on top, add target to front of list
			dropTargets.add(0, entry);
		}
		else {
			dropTargets.add(entry);
		}
	}
	
	
	public final boolean startDrag(final int x, final int y) {
		// begin actual drag and construct shadow
		state = STATE_DRAGGING;
		
		screenOffset[0] = 0;
		screenOffset[1] = 0;
		
		final View toDragView = dragSource.getDragViewAt(dragView, screenOffset);
		View dragViewWithAdjustments;
		
		// A detached view can go straight into the window; an attached one is copied to a bitmap
		// because a view cannot have two parents.
		if (toDragView.getParent() == null) {
			toDragView.setDrawingCacheEnabled(true);
			
			dragViewWithAdjustments = toDragView;
		}
		else {
			// check if drawing cache is let
			boolean drawingCacheEnabled = toDragView.isDrawingCacheEnabled();
			toDragView.setDrawingCacheEnabled(true);
			
			// make a new bitmap and set it to drag view
			dragBitmap = Bitmap.createBitmap(toDragView.getDrawingCache());
			// The caller's drawing-cache setting is restored once the copy is taken.
			toDragView.setDrawingCacheEnabled(drawingCacheEnabled);

			// create a new image view and set the bitmap
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(dragBitmap);

			dragViewWithAdjustments = imageView;
		}
		
		// create layout parameters for the drop shadow view
		layoutParams = new WindowManager.LayoutParams();
		
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = screenOffset[0] + x;
		layoutParams.y = screenOffset[1] + y;
		
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCHABLE lets touches pass through the shadow to the views beneath it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;
		layoutParams.alpha = 0.90f;
		
		// place drag shadow on the screen and update position to match cursor
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.windowManager = windowManager;
		windowManager.addView(dragViewWithAdjustments, layoutParams);
		
		dragShadowView = dragViewWithAdjustments;
		dragShadowView.measure(0, 0);
		
		updateDragPosition(x, y);
		
		return true;
	}
	
	
	public final void removeDropTarget(View view) {
		int i = 0;
		// The index i tracks the iterator so list removal hits the same entry; breaking right
		// after it avoids ConcurrentModificationException.
		final Iterator iterator = dropTargets.iterator();
		
		while (iterator.hasNext()) {
			DropTargetEntry entry = (DropTargetEntry) iterator.next();
			if (entry.view == view) {
				// remove from the list so we don't pick it up later
				dropTargets.remove(i);
				break;
			}
			i++;
		}
	}
	
	public final boolean isPending() {
		return state == STATE_PENDING;
	}
	
	public final boolean isDragging() {
		return state == STATE_DRAGGING;
	}
	
	public final void endDrag() {
		boolean dropped;
		if (hoverTarget != null) {
			// end the drag with a drop
			dropped = hoverTarget.callback.onDrop(hoverTarget.view, dragSource, dragView);
			hoverTarget = null;
		}
		else {
			// end the drag without a drop
			dropped = false;
		}
		
		// we're idle again now that the current drag is done 
		state = STATE_IDLE;
		
		// notify registered targets about the end of the current drag
		final Iterator iterator = dropTargets.iterator();
		while (iterator.hasNext()) {
			DropTargetEntry entry = (DropTargetEntry) iterator.next();
			// The fallback target set by registerDropTarget is not in this list and gets no
			// notification.
			entry.callback.onDragEnd(dropped);
		}
		
		// remove the shadow view and recycle the bitmap if necessary
		if (dragShadowView != null) {
			final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// The window service is fetched again because windowManager is only set once a drag
			// has actually started.
			windowManager.removeView(dragShadowView);
			
			dragShadowView = null;
		}
		
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}
	
	public final boolean onTouchEvent(final MotionEvent motionEvent) {
		if (state != STATE_IDLE) {
			final int currentX, currentY;
			int distance;
			
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					currentX = (int) motionEvent.getRawX();
					currentY = (int) motionEvent.getRawY();
					
					if (state == STATE_DRAGGING) {
						// move the shadow view around
						updateDragPosition(currentX, currentY);
					}
					else if (motionEvent.getEventTime() - pressTime > 300) {
						distance = Math.abs(downX - currentX) + Math.abs(downY - currentY);
						
						downX = currentX;
						downY = currentY;
						
						// Example: moving 6 px in x and 5 px in y gives a distance of 11, which
						// exceeds 10 and starts the drag.
						if (distance > 10) {
							// starting a drag now
							startDrag(currentX, currentY);
						}
					}
					// Down and move events are consumed only once a drag is running.
					return (state == STATE_DRAGGING);
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Up and cancel also end a pending drag, so a later DragStartTask sees the
					// idle state and does nothing.
					endDrag();
					break;
			}
		}
		
		// not dragging, did not consume events
		return false;
	}
	
}
