/*
 * Turns tap gestures from the TrackListAdapter's ClickDetector into SelectionListener calls. A
 * single tap becomes onItemClick, a double tap becomes onItemLongClick, and the tapped view is
 * cast to SelectItemView.
 */
package com.brivirex.Select;

import android.view.View;

import com.brivirex.utils.TapListener;

final class AdapterClickListener
  implements TapListener
{
  final TrackListAdapter adapter;

  AdapterClickListener(TrackListAdapter paramTrackListAdapter)
  {
    this.adapter = paramTrackListAdapter;
  }

  public final void onDoubleTap(View paramView)
  {
    this.adapter.listener.onItemLongClick((SelectItemView)paramView);
  }

  public final void onSingleTap(View paramView)
  {
    this.adapter.listener.onItemClick((SelectItemView)paramView);
  }
}
