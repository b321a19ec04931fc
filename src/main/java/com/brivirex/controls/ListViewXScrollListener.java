/*
 * Keeps the owner's scrolling flag true while the list is dragged or flung and false once it is
 * idle; position callbacks are ignored.
 */
package com.brivirex.controls;

import android.widget.AbsListView;

final class ListViewXScrollListener implements AbsListView.OnScrollListener {
	final ListViewX owner;
	
	ListViewXScrollListener(ListViewX owner) {
		this.owner = owner;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		owner.scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	}

}
