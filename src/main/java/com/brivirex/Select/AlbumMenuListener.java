/*
 * Handles the overlay choice made for an album view. It first clears the owner's selection, then
 * builds the album's playlist. Ids 1–3 load that playlist into the app with one of three flag
 * pairs, and id 6 opens the search panel tab for the first track's artist and the album title.
 */
package com.brivirex.Select;

import com.brivirex.controls.PopupSelectionListener;
import com.brivirex.engine.Playlist;

final class AlbumMenuListener
  implements PopupSelectionListener
{
  final SelectionController owner;
  final AlbumItemView album;
  
  AlbumMenuListener(SelectionController paramSelectionController, AlbumItemView paramAlbumItemView)
  {
    this.owner = paramSelectionController;
    this.album = paramAlbumItemView;
  }

  @Override
  public final void onSelected(int paramInt)
  {
    this.owner.clearSelection();
    if(paramInt==-1)
      return;
    // The playlist is built before the switch, so id 6 also pays for it; that case takes its
    // artist from the first track.
    Playlist localPlaylist = this.owner.buildTrackList(this.album);
    switch (paramInt)
    {
    default:
      return;
    case 1:
      this.owner.app.setTitle(this.album.getAlbumTitle());
      this.owner.app.loadPlaylist(localPlaylist, false, true);
      return;
    case 2:
      this.owner.app.loadPlaylist(localPlaylist, true, false);
      return;
    case 3:
      this.owner.app.loadPlaylist(localPlaylist, false, false);
      return;
    case 6:
      this.owner.navigator.showTab(4, localPlaylist.getFirstTrack().artist, this.album.getAlbumTitle(), null);
      return;
    }
  }
}
