/*
 * Handles overlay choices for an album header. Ids 1–3 load the media-store playlist queried by
 * the header's title, and id 1 also sets the app title.
 */
package com.brivirex.Select;

import com.brivirex.controls.PopupSelectionListener;
import com.brivirex.engine.Playlist;

final class SongMenuListener
  implements PopupSelectionListener
{
  final AlbumHeaderView song;
  
  final SelectionController owner;


  SongMenuListener(SelectionController paramSelectionController, AlbumHeaderView paramAlbumHeaderView)
  {
    this.owner = paramSelectionController;
    this.song = paramAlbumHeaderView;
  }

  @Override
  public final void onSelected(int paramInt)
  {
    this.owner.clearSelection();
    if(paramInt==-1)
      return;
    // Built before the switch, so unhandled ids such as 4 or 6 still run the query.
    Playlist localPlaylist = this.owner.buildTrackList(this.song);
    switch (paramInt)
    {
    default:
      return;
    case 1:
      this.owner.app.setTitle(this.song.getTitle());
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
