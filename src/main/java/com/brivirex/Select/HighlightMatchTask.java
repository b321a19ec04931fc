/*
 * Runnable posted by TypeSearchListener 300 ms after a full-search match, so the item is selected
 * after the scrolling has been scheduled.
 */
package com.brivirex.Select;

final class HighlightMatchTask implements Runnable {
    final TypeSearchListener listener;
    final SelectableItemView match;

    HighlightMatchTask(TypeSearchListener listener, SelectableItemView match) {
        this.listener = listener;
        this.match = match;
    }

    @Override
    public final void run() {
        this.listener.panel.overlayManager.startSelection(this.match, 0, null);
    }
}
