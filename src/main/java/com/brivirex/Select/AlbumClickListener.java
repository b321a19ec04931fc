/*
 * Passes single taps to the AlbumListAdapter's listener as onItemSelected, with the view cast to
 * TouchableItem. Double taps are ignored.
 */
package com.brivirex.Select;

import android.view.View;

import com.brivirex.utils.TapListener;

final class AlbumClickListener
  implements TapListener
{
  final AlbumListAdapter owner;

  AlbumClickListener(AlbumListAdapter paramAlbumListAdapter)
  {
    this.owner = paramAlbumListAdapter;
  }

  public final void onDoubleTap(View paramView)
  {
  }

  public final void onSingleTap(View paramView)
  {
    this.owner.listener.onItemSelected((TouchableItem)paramView);
  }
}
