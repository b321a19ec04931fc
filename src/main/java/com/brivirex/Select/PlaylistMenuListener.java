/*
 * Handles overlay choices for a saved playlist header. Id 5 deletes its file and refreshes the
 * app's lists, and ids 1–3 load its playlist into the app.
 */
package com.brivirex.Select;

import com.brivirex.controls.PopupSelectionListener;
import com.brivirex.engine.Playlist;

import java.io.File;

final class PlaylistMenuListener implements PopupSelectionListener
{
  final PlaylistHeader playlist;

  final SelectionController owner;

  PlaylistMenuListener(SelectionController paramSelectionController, PlaylistHeader paramPlaylistHeader)
  {
    this.owner = paramSelectionController;
    this.playlist = paramPlaylistHeader;
  }

  @Override
  public final void onSelected(int paramInt)
  {
    this.owner.clearSelection();
    // Deletion is checked first, so no playlist is built for a file about to be removed. The lists
    // are refreshed whether or not delete succeeds.
    if (paramInt == 5)
    {
      new File(this.playlist.filePath).delete();
      this.owner.app.refreshLists();
      return;
    }
    Playlist localPlaylist = this.owner.buildTrackList(this.playlist);
    switch (paramInt)
    {
    default:
      return;
    case 1:
      this.owner.app.setTitle(this.playlist.getName());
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
