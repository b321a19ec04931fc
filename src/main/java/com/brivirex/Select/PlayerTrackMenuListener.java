/*
 * Handles overlay choices for the now-playing item. It resolves the current track through the
 * owner, then either shows its details in the shared TrackInfoView or opens the tab for its artist
 * and album.
 */
package com.brivirex.Select;

import android.view.View;

import com.brivirex.controls.PopupSelectionListener;
import com.brivirex.controls.TrackInfoView;
import com.brivirex.engine.AlbumArtCache;
import com.brivirex.engine.TrackInfo;

final class PlayerTrackMenuListener implements PopupSelectionListener
{
  final View anchor;

  final PlayerTrackItem item;

  final SelectionController owner;

  PlayerTrackMenuListener(SelectionController paramSelectionController, PlayerTrackItem paramPlayerTrackItem, View paramView)
  {
    this.owner = paramSelectionController;
    this.item = paramPlayerTrackItem;
    this.anchor = paramView;
  }

  @Override
  public final void onSelected(int paramInt)
  {
    this.owner.clearSelection();
    if(paramInt == -1)
      return;
    // buildTrackList returns a one-track list for this item type, looked up from the playback
    // service's current track id.
    TrackInfo localTrackInfo = this.owner.buildTrackList(this.item).getFirstTrack();
    switch (paramInt)
    {
    case 4:
      // Created once from the anchor's context and reused by later menus.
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
