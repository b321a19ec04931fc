/*
 * Handles overlay choices for a genre view. Id 6 opens the tab filtered by genre name alone, and
 * ids 1–3 load every track of the matching genres.
 */
package com.brivirex.Select;

import com.brivirex.controls.PopupSelectionListener;
import com.brivirex.engine.Playlist;

final class GenreMenuListener
  implements PopupSelectionListener
{
  final GenreItemView genre;
  
  final SelectionController owner;

  GenreMenuListener(SelectionController paramSelectionController, GenreItemView paramArtistItemView)
  {
    this.owner = paramSelectionController;
    this.genre = paramArtistItemView;
  }

  @Override
  public final void onSelected(int paramInt)
  {
    this.owner.clearSelection();
    if(paramInt == -1)
      return;
    // Returns before buildTrackList, which would otherwise run one query per matching genre.
    if (paramInt == 6)
    {
      this.owner.navigator.showTab(4, null, null, this.genre.getName());
      return;
    }
    Playlist localPlaylist = this.owner.buildTrackList(this.genre);
    switch (paramInt)
    {
    default:
      return;
    case 1:
      // Id 1 also sets the app title to the genre name.
      this.owner.app.setTitle(this.genre.getName());
      this.owner.app.loadPlaylist(localPlaylist, false, true);
      return;
    case 2:
      this.owner.app.loadPlaylist(localPlaylist, true, false);
      return;
    case 3:
      this.owner.app.loadPlaylist(localPlaylist, false, false);
      return;
    }
  }
}
