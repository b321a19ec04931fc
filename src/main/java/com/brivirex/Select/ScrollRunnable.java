/*
 * A deferred smooth scroll of the panel's list to a row at a pixel offset from the top, posted so
 * it runs on a later pass of the handler.
 */
package com.brivirex.Select;

final class ScrollRunnable implements Runnable {
	final SearchPanel collectionView;
	final int offset;
	final int position;
	
	ScrollRunnable(SearchPanel searchPanel, int position, int offset) {
		collectionView = searchPanel;
		this.position = position;
		this.offset = offset;
	}
	
	@Override
	public final void run() {
		collectionView.listView.smoothScrollToPositionFromTop(position,
				offset);
	}
}
