/*
 * Forwards a single tap on a list item to the owning DraggableListView's item touch listener;
 * double taps are ignored.
 */
package com.brivirex.controls;

import android.view.View;

import com.brivirex.utils.TapListener;

final class ItemTapListener implements TapListener
{



	final DraggableListView list;


	ItemTapListener(DraggableListView owner)
	{
		this.list = owner;
	}


	@Override
	public final void onDoubleTap(View view)
	{
	}

	@Override
	public final void onSingleTap(View view)
	{
		list.itemTouchListener.onItemPressed(view);
	}

}
