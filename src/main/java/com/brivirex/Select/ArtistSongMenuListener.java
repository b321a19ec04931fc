/*
 * Handles overlay choices for an AlbumItem in an artist list. Id 6 navigates by artist and title,
 * and ids 1–3 load the playlist queried for that artist and title.
 */
package com.brivirex.Select;

import com.brivirex.controls.PopupSelectionListener;
import com.brivirex.engine.Playlist;

final class ArtistSongMenuListener
  implements PopupSelectionListener
{
  final AlbumItem track;
  
  final SelectionController owner;

  ArtistSongMenuListener(SelectionController paramSelectionController, AlbumItem paramAlbumItem)
  {
    this.owner = paramSelectionController;
    this.track = paramAlbumItem;
  }

  @Override
  public final void onSelected(int paramInt)
  {
    this.owner.clearSelection();
    if(paramInt==-1)
      return;
    // Handled before buildTrackList, so navigation skips the media-store query.
    if (paramInt == 6)
    {
      this.owner.navigator.showTab(4, this.track.getArtist(), this.track.getTitle(), null);
      return;
    }
    Playlist localPlaylist = this.owner.buildTrackList(this.track);
    switch (paramInt)
    {
    default:
      break;
    case 1:
      // Id 1 retitles the app with the item's title before loading.
      this.owner.app.setTitle(this.track.getTitle());
      this.owner.app.loadPlaylist(localPlaylist, false, true);
      break;
    case 2:
      this.owner.app.loadPlaylist(localPlaylist, true, false);
      break;
    case 3:
      this.owner.app.loadPlaylist(localPlaylist, false, false);
    }
  }
}
