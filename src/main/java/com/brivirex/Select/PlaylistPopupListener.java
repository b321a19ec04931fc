/*
 * Acts on the playlist popup menu's choices. Ids 1 (save) and 2 (rename) open an input dialog
 * filled with the current playlist name, whose buttons RenameDialogListener handles. Id 3 starts
 * an empty playlist. Any other id is ignored.
 */
package com.brivirex.Select;

import android.content.Context;

import com.brivirex.controls.InputDialog;
import com.brivirex.controls.PopupSelectionListener;

final class PlaylistPopupListener
  implements PopupSelectionListener
{
  private final Context context;
  final PlaylistView playlistView;

  PlaylistPopupListener(PlaylistView playlistView, Context context)
  {
    this.playlistView = playlistView;
    this.context = context;
  }

  @Override
  public final void onSelected(int selectedId)
  {
    switch (selectedId)
    {
      case 1:
      case 2:
        // The dialog title depends on the id, and the id is passed on so the dialog listener knows
        // whether to save or rename.
        InputDialog inputDialog = new InputDialog(this.context, this.context.getString(selectedId == 1 ? Strings.save_playlist : Strings.rename_playlist));
        inputDialog.setInputText(this.playlistView.getPlaylistAdapter().getPlaylistName());
        RenameDialogListener listener = new RenameDialogListener(this, selectedId, inputDialog);
        inputDialog.showWithButtons(listener);
        break;
      case 3:
        // A null title makes the adapter fall back to its default name.
        this.playlistView.newPlaylist(null);
        break;
      default:
        break;
    }
  }
}
