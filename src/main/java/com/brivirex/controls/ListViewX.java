/*
 * List view that acts as a drop target for DragController. While a drag hovers, it auto-scrolls
 * near its top and bottom edges and asks a HoverDropHandler which child item may take the dragged
 * view, marking that item as hovered. setDragListener sets the handler and registers or
 * unregisters the view with the controller. A drop is handed to the handler for the hovered item,
 * and onDragEnd clears the mark. Layout marks the target dirty in the controller, and scroll
 * callbacks copy the scrolling flag into scrolled.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.brivirex.utils.DragController;
import com.brivirex.utils.DragSource;
import com.brivirex.utils.DropTarget;

public class ListViewX extends ListView implements DropTarget
{
	public boolean scrolled;
	boolean scrolling;
	private HoverDropHandler hoverHandler;
	private boolean registered;
	private View hoverView;
	private Rect hitRect = new Rect();
	
	public ListViewX(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ListViewX(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setOnScrollListener(new ListViewXScrollListener(this));
	}

	public final void onDragHover(int x, int y, View view, boolean overInfo, DragSource source, View dropView)
	{
		int speed = 0, height = getHeight();
		// Within 100 px of an edge, speed grows linearly up to 64 px per 50 ms scroll; e.g. y = 25
		// gives -48, scrolling up.
		if (y < 100) speed = -64*(100-y)/100;
		else if (y > height - 100) speed = 64*(100 - (height - y))/100;
		if (speed != 0) smoothScrollBy(speed, 50);
		if (hoverHandler != null)
		{
			View item, target = null;
			// Children are searched from last to first, and the first one whose hit rect holds the
			// point wins.
			for (int i = getChildCount() - 1; i >= 0; i--)
			{
				item = getChildAt(i);		
				item.getHitRect(hitRect);
				if (hitRect.contains(x, y))
				{
					target = item;
					break;
				}
			}
			if (target != null)
				target = hoverHandler.acceptHover(target, dropView);

			// The hover mark moves only on a change, clearing the old view before marking the new one,
			// so at most one item shows it.
			if (target != hoverView)
			{
				if (hoverView != null)
					hoverHandler.setHovered(hoverView, false);
				hoverView = target;
				if (hoverView != null)
					hoverHandler.setHovered(hoverView, true);
			}
		}
	}

	public final void onDragEnd(boolean success)
	{
		if (hoverView != null) hoverHandler.setHovered(hoverView, false);
		hoverView = null;
	}
	
	public final void setDragListener(boolean drag, HoverDropHandler listener)
	{
		hoverHandler = listener;
		// The controller is called only when the registration state changes, so repeated calls
		// don't add or remove the target twice.
		if (registered != drag)
		{
			registered = drag;
			if (registered)
				DragController.getInstance().addDropTargetAt(this, this, true, false);
			else
				DragController.getInstance().removeDropTarget(this);
		}
	}

	public final boolean onDrop(View view, DragSource source, View dragView)
	{
		// A drop succeeds only if something is hovered and the handler takes the dragged view there.
		return hoverView != null ? hoverHandler.drop(hoverView, dragView) : false;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		DragController dc = DragController.getInstance();
		if (dc != null) dc.markTargetDirty(this);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
	{		
		scrolled = scrolling;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		scrolled = scrolling;
	}
}
