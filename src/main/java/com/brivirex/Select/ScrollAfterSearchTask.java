/*
 * Runnable posted 1 ms after a full-search match; it reads the one-element arrays that findEntry
 * filled.
 */
package com.brivirex.Select;

/**
 * Selects the found entry, then scrolls so the match sits near the top of the list.
 */
final class ScrollAfterSearchTask implements Runnable {
    final TypeSearchListener listener;
    final SelectableItemView match;
    final int[] offsets;
    final int[] positions;

    ScrollAfterSearchTask(TypeSearchListener listener, SelectableItemView match, int[] offsets, int[] positions) {
        this.listener = listener;
        this.match = match;
        this.offsets = offsets;
        this.positions = positions;
    }

    @Override
    public final void run() {
        this.listener.searchIndex.selectEntry(this.match);
        // An offset above 150 places the row at 200 minus the offset; for example, 180 gives 20.
        // Otherwise the row goes 150 pixels from the top.
        if(this.offsets[0] > 150) {
            this.listener.panel.coverListView.smoothScrollToPositionFromTop(this.positions[0], 200 - this.offsets[0]);
        } else {
            this.listener.panel.coverListView.smoothScrollToPositionFromTop(this.positions[0], 150);
        }
    }
}
