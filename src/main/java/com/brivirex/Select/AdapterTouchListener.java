/*
 * Turns taps that the adapter's ClickDetector recognises into item selections. A single tap passes
 * the tapped view to the adapter's itemListener as a GenreItemView; double taps are ignored.
 */
package com.brivirex.Select;

import android.view.View;

import com.brivirex.utils.TapListener;

final class AdapterTouchListener implements TapListener
{
    final LibraryAdapter adapter;

    AdapterTouchListener(LibraryAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onDoubleTap(View view)
    {
    }

    @Override
    public final void onSingleTap(View view)
    {
        this.adapter.itemListener.onItemSelected((GenreItemView) view);
    }
}
