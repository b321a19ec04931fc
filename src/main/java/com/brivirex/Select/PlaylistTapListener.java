/*
 * Passes the taps found by the adapter's ClickDetector to its listener: a single tap becomes
 * onItemClick and a double tap becomes onItemLongClick.
 */
package com.brivirex.Select;

import android.view.View;

import com.brivirex.utils.TapListener;

final class PlaylistTapListener implements TapListener {
    final PlaylistListAdapter adapter;

    PlaylistTapListener(PlaylistListAdapter playlistListAdapter) {
        adapter = playlistListAdapter;
    }

    @Override
    public final void onDoubleTap(View v) {
        adapter.listener.onItemLongClick((SelectItemView) v);
    }

    @Override
    public final void onSingleTap(View v) {
        adapter.listener.onItemClick((SelectItemView) v);
    }
}
