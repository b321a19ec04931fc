/*
 * Reacts to an overlay choice on an artist item, either by navigating to the artist's tab or by
 * loading the artist's media-store playlist into the app.
 */
package com.brivirex.Select;

import com.brivirex.controls.PopupSelectionListener;
import com.brivirex.engine.Playlist;

final class ArtistMenuListener
  implements PopupSelectionListener
{
  final ArtistItem artist;
  
  final SelectionController owner;

  ArtistMenuListener(SelectionController paramSelectionController, ArtistItem paramArtistItem)
  {
    this.owner = paramSelectionController;
    this.artist = paramArtistItem;
  }

  @Override
  public final void onSelected(int paramInt)
  {
    this.owner.clearSelection();
    if(paramInt==-1)
      return;
    // Id 6 returns before the playlist query, since navigation needs only the artist name.
    if (paramInt == 6)
    {
      this.owner.navigator.showTab(4, this.artist.getArtist(), null, null);
      return;
    }
    Playlist localPlaylist = this.owner.buildTrackList(this.artist);
    switch (paramInt)
    {
    default:
      break;
    case 1:
      // Only id 1 also retitles the app, using the artist name.
      this.owner.app.setTitle(this.artist.getArtist());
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
