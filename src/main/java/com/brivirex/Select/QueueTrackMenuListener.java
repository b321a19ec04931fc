/*
 * Handles overlay choices for an entry in the play queue. It first forwards the id to the owner's
 * menuListener, then shows track details for id 4 or navigates for id 6.
 */
package com.brivirex.Select;

import android.view.View;

import com.brivirex.controls.PopupSelectionListener;
import com.brivirex.controls.TrackInfoView;
import com.brivirex.engine.AlbumArtCache;
import com.brivirex.engine.TrackInfo;

final class QueueTrackMenuListener implements PopupSelectionListener
{
  final View anchor;

  final PlaylistItemView item;
  
  final SelectionController owner;

  QueueTrackMenuListener(SelectionController paramSelectionController, PlaylistItemView paramPlaylistItemView, View paramView)
  {
    this.owner = paramSelectionController;
    this.item = paramPlaylistItemView;
    this.anchor = paramView;
  }

  @Override
  public final void onSelected(int id)
  {
    this.owner.clearSelection();
    if(id == -1)
      return;
    // Every id except -1 is forwarded, including 5, which has no case below, so only menuListener
    // can act on it.
    if(this.owner.menuListener != null)
      this.owner.menuListener.onItemAction(this.item, id);
      
    // The item yields a one-track list, so the first track is the entry itself.
    TrackInfo localTrackInfo = this.owner.buildTrackList(this.item).getFirstTrack();
    switch (id)
    {
    case 4:
      if (this.owner.trackMenu == null)
        this.owner.trackMenu = new TrackInfoView(this.anchor.getContext());
      this.owner.trackMenu.setTrack(localTrackInfo);
      this.owner.trackMenu.show();
      break;
    case 6:
      this.owner.navigator.showTab(4, localTrackInfo.artist, AlbumArtCache.getAlbumName(this.owner.app.getContentResolver(), localTrackInfo.albumId), null);
    }
  }
}
