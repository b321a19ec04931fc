/*
 * Base row view that, once it has a listener, reports presses and releases to that listener
 * instead of handling touches itself.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.MotionEvent;

public class ListItem extends SelectableItemView {
	protected ArtistListener touchListener;
	public String label;

	public ListItem(Context c) {
		super(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a listener every event is consumed, including moves and cancels, which are not
		// forwarded. Without one, the view's own handling decides.
		boolean bRet = true;
		if (touchListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchListener.onItemTouch(this, true, event);
				break;

			case MotionEvent.ACTION_UP:
				touchListener.onItemTouch(this, false, event);
				break;
			}
		} else
			bRet = super.onTouchEvent(event);
		return bRet;
	}

	/**
	 * Left empty, so calls here never change the framework's selected state. Subclasses track
	 * selection through setItemSelected.
	 */
	@Override
	public void setSelected(boolean b) {
	}

	public void setTouchListener(ArtistListener l) {
		touchListener = l;
	}
}
