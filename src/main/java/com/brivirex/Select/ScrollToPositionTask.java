/*
 * Runnable posted 1 ms after a single-letter jump; it smoothly settles the list so the given
 * position sits 10 pixels from the top.
 */
package com.brivirex.Select;

final class ScrollToPositionTask implements Runnable {
    final TypeSearchListener listener;
    final int position;

    ScrollToPositionTask(TypeSearchListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void run() {
        this.listener.panel.coverListView.smoothScrollToPositionFromTop(position, 10);
    }
}
