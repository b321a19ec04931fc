package com.brivirex.Select;

/**
 * Posted after an immediate jump, so the list then smoothly settles at position with the given
 * offset.
 */
final class ScrollRunnable2 implements Runnable {
	final SearchPanel collectionView;
	final int position;
	final int offset;
	
	ScrollRunnable2(SearchPanel searchPanel, int i, int i1) {
		collectionView = searchPanel;
		position = i;
		offset = i1;
	}
	
	@Override
	public final void run() {
		collectionView.listView.smoothScrollToPositionFromTop(position,
				offset);
	}
}
