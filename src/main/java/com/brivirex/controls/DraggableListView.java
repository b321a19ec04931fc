package com.brivirex.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brivirex.utils.ClickDetector;
import com.brivirex.utils.DragController;
import com.brivirex.utils.DragSource;
import com.brivirex.utils.DropTarget;

/**
 * A ListView that registers itself with the shared DragController as both a drag source and a drop
 * target, and reorders its rows while something is dragged over it. The row operations themselves
 * (insertItem, moveItem, removePlaceholder, removeItem, clearItems, endDrag, cancelDrag) belong to
 * the ListActions set through setDragListener. onTouchEvent records the row and screen point where
 * a touch lands, and getDragViewAt uses them to begin a drag of that row. During the drag,
 * onDragHover maps the pointer to a row, moves the placeholder to that row, and scrolls the list
 * near its edges. onDrop and onDragEnd then settle the placeholder and reset the state.
 * dragPosition holds the placeholder's row, with -1 meaning there is none.
 */
public class DraggableListView extends ListView implements DragSource, DropTarget {
	/**
	 * Raw screen coordinates of the last down or up that landed on a row.
	 */
	private int[] touchPoint = new int[2];
	private Rect hitRect = new Rect();
	private ClickDetector clickDetector;
	private ListActions dragListener;
	/**
	 * Ids of the content and handle views inside each row; they stay -1 until setHandleIds is
	 * called.
	 */
	private int handleId = -1;
	private int contentId = -1;
	private int dragPosition;
	private int dragStartPosition;
	private boolean dragging;
	private View dragView;
	/**
	 * Height of the first row, measured the first time onDragHover runs; 0 means not yet measured.
	 */
	private int autoScrollZone;
	boolean scrolling;
	public boolean overScrolled;
	private boolean registered;
	ListItemTouchListener itemTouchListener;
	
	public DraggableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DraggableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setOnScrollListener(new ScrollStateListener(this));
		this.clickDetector = new ClickDetector(new ItemTapListener(this), false);
	}
	
	@Override
	public final View getDragViewAt(View v, int[] offset) {
		int[] loc = new int[2];
		this.getLocationOnScreen(loc);
		loc[0] += v.getLeft();
		loc[1] += v.getTop();
		// The offset runs from the touch point to the row's top-left on screen, less 5 px.
		// Example: list at screen y 100, row top 200 and touch y 330 give 300 - 330 - 5 = -35.
		offset[0] = loc[0] - this.touchPoint[0] - 5;
		offset[1] = loc[1] - this.touchPoint[1] - 5;
		this.dragPosition = this.dragStartPosition;
		this.dragView = v;
		this.overScrolled = false;
		this.dragging = false;
		// Puts a placeholder for the dragged row at its start position so the list keeps its shape
		// during the drag.
		this.dragListener.insertItem(this.dragView, this.dragStartPosition, false, this);
		return this.dragView;
	}
	
	public final void refreshDropTarget() {
		if (this.registered) {
			DragController.getInstance().markTargetDirty(this);
		}
	}
	
	public final void setHandleIds(int handleId, int contentId) {
		this.handleId = handleId;
		this.contentId = contentId;
	}
	
	@Override
	public final void onDragHover(int x, int y, View v, boolean entered, DragSource source, View dragView) {
		int position = -1;
		if (entered) {
			boolean hadDragPos = this.dragPosition != -1;
			boolean foundChild = false;
			Rect hitRect = this.hitRect;
			int count = this.getChildCount();
			
			int pos;
			// Children are scanned from the bottom up, and the first whose hit rect holds the
			// point gives the adapter position.
			for (pos = count - 1; pos >= 0; --pos) {
				this.getChildAt(pos).getHitRect(hitRect);
				if (hitRect.contains(x, y)) {
					foundChild = true;
					position = this.getFirstVisiblePosition() + pos;
					break;
				}
			}
			
			if (!foundChild && count != 0) {
				// Below the last row, the last row's rect is stretched to the list's bottom. A
				// point there means the end of the list, one less when this list already holds a
				// placeholder, because that placeholder fills a row.
				this.getChildAt(count - 1).getHitRect(hitRect);
				hitRect.bottom = this.getHeight();
				if (hitRect.contains(x, y)) {
					position = this.getFirstVisiblePosition() + count;
					if (hadDragPos) {
						position = position - 1;
					}
				}
			} else if (!foundChild) {
				// An empty list takes the drop at position 0.
				position = 0;
			}
		}
		
		// Calls the listener only when the pointer crosses into or out of the list: endDrag on
		// entering, cancelDrag on leaving.
		if (entered != this.dragging) {
			this.dragging = entered;
			if (this.dragging) {
				this.dragListener.endDrag();
			} else {
				this.dragListener.cancelDrag();
			}
		}
		
		int height;
		if (source == this) {
			if (position >= 0) {
				if (position != this.dragPosition) {
					this.dragListener.moveItem(this.dragPosition, position);
					this.dragPosition = position;
				}
			} else if (this.dragPosition != -1 && this.dragListener.removePlaceholder(this.dragPosition)) {
				this.dragPosition = position;
			}
		} else if (entered) {
			// A drag from another source inserts a placeholder the first time it enters, and moves
			// that placeholder afterwards.
			if (this.dragView == null) {
				this.dragView = dragView;
				this.dragListener.insertItem(this.dragView, position, true, source);
				this.dragPosition = position;
			} else if (position != this.dragPosition) {
				this.dragListener.moveItem(this.dragPosition, position);
				this.dragPosition = position;
			}
		} else if (this.dragView != null) {
			this.dragView = null;
			if (this.dragPosition != -1) {
				this.dragListener.removePlaceholder(this.dragPosition);
			}
			this.dragPosition = -1;
		}
		
		if (this.autoScrollZone == 0) {
			View first = this.getChildAt(0);
			if (first != null) {
				// Measures with zero specs, that is UNSPECIFIED, to get the row's natural height.
				first.measure(0, 0);
				this.autoScrollZone = first.getMeasuredHeight();
			}
		}
		
		if (this.autoScrollZone > 0) {
			height = this.getHeight();
			int delta = 0;
			// The scroll bands are two rows high at the top and bottom, and speed grows linearly
			// up to 64 px per step. Example: with a zone of 50 and y = 25, delta = -(100 - 25) *
			// 64 / 100 = -48, a 48 px scroll up over 50 ms.
			if (y < this.autoScrollZone * 2) {
				delta = -(this.autoScrollZone * 2 - y) * 64 / (this.autoScrollZone * 2);
			} else if (y > height - this.autoScrollZone * 2) {
				delta = (this.autoScrollZone * 2 - (height - y)) * 64 / (this.autoScrollZone * 2);
			}
			
			if (delta != 0) {
				this.smoothScrollBy(delta, 50);
			}
		}
	}
	
	@Override
	public final void onDragEnd(boolean dropped) {
		this.dragListener.clearItems();
		this.dragView = null;
		this.dragPosition = -1;
		this.dragStartPosition = -1;
	}
	
	@Override
	public final boolean onDrop(View v, DragSource source, View dragView) {
		// Removes the row at the placeholder position when that position is below the item count.
		if (this.dragPosition < this.getCount()) {
			this.dragListener.removeItem(this.dragPosition);
			this.invalidate();
		}
		// Reports a change when the row moved within this list or came from another source.
		return this.dragStartPosition != this.dragPosition || source != this;
	}
	
	@Override
	public final Object getDragData() {
		return null;
	}

	public int getDragPosition() {
		return this.dragPosition;
	}

	public int getDragStartPosition() {
		return this.dragStartPosition;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!this.registered) {
			DragController controller = DragController.getInstance();
			// getInstance may return null here; the list then stays unregistered until a later
			// attach.
			if (controller != null) {
				this.registered = true;
				controller.addDropTargetAt(this, this, true, true);
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (this.registered) {
			this.registered = false;
			DragController.getInstance().removeDropTarget(this);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Asks the controller to recompute this target's bounds once layout moves it.
		this.refreshDropTarget();
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		this.overScrolled = true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Keeps overScrolled equal to the package-private scrolling flag while the list scrolls.
		this.overScrolled = this.scrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
        boolean processed = false;
        int action = e.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
        	int x = (int) e.getX();
            int position = this.pointToPosition(x, (int) e.getY());
            int touchTarget = 0;
            
            if (position != -1) {
            	View child = this.getChildAt(position - this.getFirstVisiblePosition());
            	View content = child.findViewById(this.contentId);
            	View handle = child.findViewById(this.handleId);
            	
            	// The content area includes its left edge, the handle is tested strictly inside,
            	// and content wins where both match.
            	if (content.getLeft() <= x && x < content.getRight()) {
            		touchTarget = this.contentId;
            	} else if (handle.getLeft() < x && x < handle.getRight()) {
            		touchTarget = this.handleId;
            	}
            	
            	this.dragStartPosition = position;
            	this.touchPoint[0] = (int) e.getRawX();
            	this.touchPoint[1] = (int) e.getRawY();
            	
            	if (this.itemTouchListener != null) {
            		this.itemTouchListener.onItemTouch(position, touchTarget, action == MotionEvent.ACTION_DOWN, e);
            		
            		// Taps outside both the content and the handle go to the click detector, and
            		// only when a touch listener is set.
            		if (touchTarget == 0) {
            			this.clickDetector.onTouch(child, e);
            		}
            	}
            	
            	// Touches on the content or the handle are consumed here and never reach ListView;
            	// any other action falls through to the default case.
            	if (touchTarget != 0) {
            		processed = true;
            		break;
            	}
            }
        default:
        	processed = super.onTouchEvent(e);
        	break;
        }
        
        return processed;
	}

	public void setDragListener(ListActions dragListener) {
		this.dragListener = dragListener;
	}
	
	public void setDragPosition(int dragPosition) {
		this.dragPosition = dragPosition;
	}
	
	public void setItemTouchListener(ListItemTouchListener itemTouchListener) {
		this.itemTouchListener = itemTouchListener;
	}
}
