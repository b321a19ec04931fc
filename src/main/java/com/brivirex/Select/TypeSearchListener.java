/*
 * Handles search callbacks for a search panel. A one-character query jumps the cover list to that
 * letter's index. A full search finds an entry, jumps to it, then schedules a smooth scroll at 1
 * ms and a highlight at 300 ms on the panel's handler.
 */
package com.brivirex.Select;

import com.brivirex.controls.SearchListener;

final class TypeSearchListener implements SearchListener {
    final SearchPanel panel;
    final EntryStore searchIndex;

    TypeSearchListener(SearchPanel panel, EntryStore searchIndex) {
        this.panel = panel;
        this.searchIndex = searchIndex;
    }

    @Override
    public final void onSearch(String query, boolean isFullSearch) {
        // Not exclusive with the full-search branch below; a one-letter full search runs both.
        if (query != null && query.length() == 1) {
            int index = searchIndex.indexOf(query);
            if (index != -1) {
                // Index -1 means no entry; otherwise the list jumps at once and the smooth scroll
                // follows on the handler.
                panel.coverListView.setSelectionFromTop(index, 0);
                panel.handler.postDelayed(new ScrollToPositionTask(this, index), 1);
            }
        }

        if (isFullSearch) {
            int[] position = new int[1];
            int[] scrollOffset = new int[1];

            // position and scrollOffset are one-element out-parameters filled by findEntry; they
            // are read after it returns.
            SelectableItemView foundEntry = searchIndex.findEntry(query, position, scrollOffset);
            if (foundEntry != null) {
                panel.coverListView.setSelectionFromTop(position[0], 0);

                panel.handler.postDelayed(new ScrollAfterSearchTask(this, foundEntry, scrollOffset, position), 1);
                panel.handler.postDelayed(new HighlightMatchTask(this, foundEntry), 300);
            }

            // Deselected after every full search, whether or not a match was found.
            panel.searchButton.setSelected(false);
        }
    }
}
