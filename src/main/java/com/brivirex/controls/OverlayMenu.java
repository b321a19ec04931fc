/*
 * Shows a set of OverlayButtons as separate translucent, untouchable windows placed around an
 * anchor, and lets a drag pick one of them. addPopup builds each button and its window params, and
 * keeps them in two parallel lists at the same index. showAll and showPopup add the windows and
 * register each button as a drop target with the shared DragController. Hovering during a drag
 * highlights a button, and a drop reports that button's id, while any other end of the drag
 * reports -1. dismiss removes the windows, unregisters them and passes the result to the selection
 * listener.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.brivirex.utils.DragController;
import com.brivirex.utils.DragSource;
import com.brivirex.utils.DropTarget;

import java.util.ArrayList;

public final class OverlayMenu extends ActivePopup implements DropTarget
{

	public static boolean enabled = true;

	protected PopupSelectionListener listener;

	protected View selectedView;

	public static void release()
	{
	}
	/**
	 * Scratch buffer reused by every hit test in highlightAt.
	 */
	protected int[] screenLocation = new int[2];
	protected Rect hitRect = new Rect();
	/**
	 * popups and layoutParams are parallel lists, so entry i of one belongs to entry i of the
	 * other, and both must grow and clear together.
	 */
	protected ArrayList popups = new ArrayList();
	protected ArrayList layoutParams = new ArrayList();
	protected int[] anchorLocation = new int[2];
	/**
	 * Set by showAll and showPopup and cleared by dismiss, so the windows are removed only once
	 * per showing.
	 */
	private boolean visible = false;
	Context context;

	public OverlayMenu(Context context)
	{
		this.context = context;
	}


	// selects the popup button under the given screen position
	static void highlightAt(OverlayMenu menu, int x, int y)
	{
		// Every button is tested, and the last one whose screen rectangle contains the point wins.
		// A point outside all of them gives null, which clears the highlight.
		View newSelection = null;

		for (Object object : menu.popups)
		{
			View view = (OverlayButton) object;

			view.getLocationOnScreen(menu.screenLocation);
			menu.hitRect.set(
				menu.screenLocation[0],
				menu.screenLocation[1],
				menu.screenLocation[0] + view.getWidth(),
				menu.screenLocation[1] + view.getHeight());

			if (menu.hitRect.contains(x, y))
			{
				newSelection = view;
			}
		}

		// The views change only when the hit changes. The old selection is cleared before the new
		// one is set, so this method leaves at most one button selected.
		if (newSelection != menu.selectedView)
		{
			if (menu.selectedView != null)
			{
				menu.selectedView.setSelected(false);
			}

			menu.selectedView = newSelection;

			if (menu.selectedView != null)
			{
				menu.selectedView.setSelected(true);
			}
		}
	}



	public final OverlayButton addPopup(int id, int res, View anchorView, int displayFlags, int xSpacing, int ySpacing, int position)
	{
		OverlayButton overlayButton = new OverlayButton(this, context, id, res);

		// The button is appended here and its params below, which keeps both lists at the same
		// index.
		popups.add(overlayButton);



		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();


		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;


		// The window starts with the anchor's exact screen rectangle, and the gravity bits below
		// then shrink and shift it on any axis that is not filled.
		anchorView.getLocationOnScreen(anchorLocation);
		layoutParams.x = anchorLocation[0];
		layoutParams.y = anchorLocation[1];
		layoutParams.width = anchorView.getWidth();
		layoutParams.height = anchorView.getHeight();


		// 0xf0 selects the vertical gravity bits, 0x0f the horizontal ones
		if ((displayFlags & 0xf0) != Gravity.FILL_VERTICAL ||
				(displayFlags & 0x0f) != Gravity.FILL_HORIZONTAL)
		{


			// Measuring with UNSPECIFIED gives the button's natural size, which is used for each
			// axis that is not filled.
			overlayButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);


			if ((displayFlags & 0x0f) != Gravity.FILL_HORIZONTAL)
			{
				int width = overlayButton.getMeasuredWidth();

				if ((displayFlags & 0x0f) == Gravity.RIGHT)
				{
					// RIGHT packs buttons leftward from the anchor's right edge by position. For
					// example, an anchor 200 wide, a button 40 wide, spacing 10 and position 1
					// give x += 200 - 2 * 50 = 100.
					layoutParams.x += (layoutParams.width - ((position + 1) * (width + xSpacing)));
				}
				else if ((displayFlags & 0x0f) == Gravity.CENTER_HORIZONTAL)
				{
					// With an anchor 200 wide and a button 40 wide, x += 80. Any other horizontal
					// value, such as LEFT, keeps the anchor's left edge and ignores xSpacing.
					layoutParams.x += (layoutParams.width - width) / 2;
				}

				layoutParams.width = width;
			}


			if ((displayFlags & 0xf0) != Gravity.FILL_VERTICAL)
			{

				int height = overlayButton.getMeasuredHeight();
				if ((displayFlags & 0xf0) == Gravity.BOTTOM)
				{

					// The button's bottom sits ySpacing above the anchor's bottom. For example, an
					// anchor 100 high, a button 30 high and spacing 10 give y += 60.
					layoutParams.y += layoutParams.height - (height + ySpacing);
					layoutParams.height = height;
				}
				else if ((displayFlags & 0xf0) == Gravity.CENTER_VERTICAL)
				{
					int offset = (layoutParams.height - height) / 2;
					layoutParams.y += offset;
					layoutParams.height = height;
				}
				else
				{
					// Any other vertical value, such as TOP, places the button ySpacing below the
					// anchor's top.
					layoutParams.y += ySpacing;
					layoutParams.height = height;
				}
			}
		}



		layoutParams.windowAnimations = 0;

		// These flags keep the windows from taking focus or touches, so touches pass through to
		// the windows below them.
		layoutParams.flags =
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
			WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
			WindowManager.LayoutParams.FLAG_FULLSCREEN;


		layoutParams.format = PixelFormat.TRANSLUCENT;

		this.layoutParams.add(layoutParams);


		return overlayButton;
	}


	@Override
	public final void dismiss(int result)
	{

		// Windows are removed only while the menu is showing, but the listener below is told the
		// result even when nothing was shown.
		if (visible)
		{
			visible = false;


			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


			for (Object object : popups)
			{
				OverlayButton popup = (OverlayButton) object;


				// A button that is still animating gets an out-animation listener, which removes
				// its window and drop target when the animation ends; any other button is removed
				// at once.
				if (popup.isAnimationRunning())
				{
					popup.setOutAnimation(new PopupRemoveListener(this, windowManager, popup));
				}
				else
				{
					popup.cancelAnimation();
					windowManager.removeView(popup);

					DragController.getInstance().removeDropTarget(popup);
				}
			}
		}

		if (listener != null)
		{
			listener.onSelected(result);
		}
	}




	public final void showPopup(int id, int popupResource, View anchorView, int displayFlag)
	{
		// Each call appends a new button to the lists at position 0 with 10 px spacing, so that
		// button is also shown again by a later showAll.
		OverlayButton popup = addPopup(id, popupResource, anchorView, displayFlag, 10, 10, 0);

		// indexOf finds the button's params through the parallel lists.
		int index = this.popups.indexOf(popup);
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) (this.layoutParams.get(index));

		popup.setSelected(false);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		popup.moveTo(layoutParams, layoutParams.x, layoutParams.y);

		windowManager.addView(popup, layoutParams);
		// Shown, so that dismiss removes it again.
		visible = true;


		popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The button is registered at its window's screen position with its measured size, so the
		// DragController can hit-test it.
		DragController.getInstance().addDropTarget(popup,
			this,
			layoutParams.x,
			layoutParams.y,
			popup.getMeasuredWidth(),
			popup.getMeasuredHeight(),
			false,
			true);


	}






	@Override
	public final void onDragHover(int x, int y, View view, boolean receiving, DragSource source, View hovered)
	{
		OverlayButton listMenuItem = (OverlayButton) view;

		// When receiving is false, the button is unhighlighted and the selection is cleared, so
		// getSelectedId returns -1 after the hover leaves.
		listMenuItem.setSelected(receiving);

		selectedView = (receiving ? listMenuItem : null);
	}


	public final void setSelectedId(int selectedId, boolean selected)
	{
		// Only one button is highlighted at a time.
		if (selectedView != null)
		{
			selectedView.setSelected(false);
		}
		selectedView = null;

		for (Object object : this.popups)
		{
			OverlayButton button = (OverlayButton) object;

			// Only the first button with a matching id is changed. With selected false, that
			// button is unselected and no button stays recorded as selected.
			if (button.getId() == selectedId)
			{
				button.setSelected(selected);

				if (selected)
				{
					this.selectedView = button;
				}

				break;
			}
		}
	}



	public final void showAtView(View view)
	{
		// Adds a button with id 1 that fills the view's whole rectangle; it is not displayed until
		// showAll.
		addPopup(1, 0, view, Gravity.FILL_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0, 0);
	}



	public final void showAll(View anchorView, int x, int y, PopupSelectionListener selectionListener)
	{
		// Any other current popup is dismissed first, and this menu becomes current at the end.
		dismissCurrent();
		visible = true;
		selectedView = null;

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// A positive x replaces the anchor view's position, and y is taken along with it even when
		// y is zero or negative.
		if (x > 0)
		{
			anchorLocation[0] = x;
			anchorLocation[1] = y;
		}
		else
		{
			anchorView.getLocationOnScreen(anchorLocation);
		}


		for (int position = 0; position < popups.size(); position++)
		{
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) (this.layoutParams.get(position));
			OverlayButton popup = (OverlayButton) popups.get(position);

			popup.setSelected(false);

			popup.moveTo(layoutParams, anchorLocation[0], anchorLocation[1]);

			windowManager.addView(popup, layoutParams);


			popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			DragController.getInstance().addDropTarget(popup,
				this,
				layoutParams.x,
				layoutParams.y,
				popup.getMeasuredWidth(),
				popup.getMeasuredHeight(),
				false,
				true);
		}


		// Replaces any earlier listener; dismiss calls it with the chosen id or -1.
		listener = selectionListener;


		current = this;
	}

	@Override
	public final void onDragEnd(boolean success)
	{
		// A drop on a button has already dismissed the menu with its id; any other end of the
		// drag, on another target or on none, dismisses it here.
		if (visible)
		{
			dismiss(-1);
		}
	}

	@Override
	public final boolean onDrop(View dropView, DragSource dragSource, View hovered)
	{
		OverlayButton view = (OverlayButton) dropView;

		dismiss(view.getId());

		return true;
	}


	@Override
	public final boolean isShown()
	{
		return visible;
	}



	public final void clear()
	{
		// Windows already added are not removed here, because dismiss only removes buttons still
		// held in popups.
		this.popups.clear();
		this.layoutParams.clear();
	}






	public final int getSelectedId()
	{
		// -1 means nothing is selected, which is the same value dismiss reports when a drag ends
		// away from the buttons.
		return (selectedView == null) ? -1 : selectedView.getId();
	}


}
