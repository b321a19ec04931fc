/*
 * Keeps the owning DraggableListView's scrolling flag in step with the list's scroll state: true
 * while touch-scrolling or flinging, and false once the list is idle.
 */
package com.brivirex.controls;

import android.widget.AbsListView;

final class ScrollStateListener implements AbsListView.OnScrollListener
{



	final DraggableListView list;


	ScrollStateListener(DraggableListView owner)
	{
		this.list = owner;
	}


	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		list.scrolling = (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

}
