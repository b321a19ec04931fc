/*
 * Acts on an overlay choice for a single track view. After notifying the owner's menuListener, it
 * plays or queues the track through the app, shows its details, or opens the tab for its artist
 * and album.
 */
package com.brivirex.Select;

import android.view.View;

import com.brivirex.controls.PopupSelectionListener;
import com.brivirex.controls.TrackInfoView;
import com.brivirex.engine.AlbumArtCache;
import com.brivirex.engine.TrackInfo;

final class TrackMenuListener
  implements PopupSelectionListener
{
  final View anchor;
  final TrackItemView track;
  final SelectionController owner;
  
  TrackMenuListener(SelectionController paramSelectionController, TrackItemView paramTrackItemView, View paramView)
  {
    this.owner = paramSelectionController;
    this.track = paramTrackItemView;
    this.anchor = paramView;
  }

  @Override
  public final void onSelected(int paramInt)
  {
    this.owner.clearSelection();
    if(paramInt==-1)
      return;
    // The callback hears the id before the action runs, for every id except -1.
    if(this.owner.menuListener!=null)
      this.owner.menuListener.onItemAction(track, paramInt);
    switch (paramInt)
    {
    case 1:
      this.owner.app.playTrack(this.track.getTrack());
      break;
    case 2:
      // Both queue calls pass -1 as the last argument; only the boolean differs between ids 2 and
      // 3.
      this.owner.app.queueTrack(this.track.getTrack(), true, -1);
      break;
    case 3:
      this.owner.app.queueTrack(this.track.getTrack(), false, -1);
      return;
    case 4:
      if (this.owner.trackMenu == null)
        this.owner.trackMenu = new TrackInfoView(this.anchor.getContext());
      this.owner.trackMenu.setTrack(this.track.getTrack());
      this.owner.trackMenu.show();
      return;
    case 6:
      TrackInfo localTrackInfo = this.track.getTrack();
      // The album name is looked up from the album id through the content resolver.
      this.owner.navigator.showTab(4, localTrackInfo.artist, AlbumArtCache.getAlbumName(this.owner.app.getContentResolver(), localTrackInfo.albumId), null);
      return;
    }
  }
}
