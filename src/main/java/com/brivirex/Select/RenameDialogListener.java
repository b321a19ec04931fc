/*
 * Handles the buttons of the save or rename dialog. On the positive button
 * (DialogInterface.BUTTON_POSITIVE, -1), mode 1 saves the playlist under the entered name and mode
 * 2 renames it. The dialog is dismissed for every button.
 */
package com.brivirex.Select;

import android.content.DialogInterface;

import com.brivirex.controls.InputDialog;

final class RenameDialogListener
  implements DialogInterface.OnClickListener
{
  private final InputDialog dialog;
  private final int firstParam;
  private final PlaylistPopupListener label;

  RenameDialogListener(PlaylistPopupListener label, int firstParam, InputDialog dialog)
  {
    this.label = label;
    this.firstParam = firstParam;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int button)
  {
    if (button == -1)
    {
      if (this.firstParam == 1)
        label.playlistView.savePlaylist(this.dialog.getInputText());

      if (this.firstParam == 2)
        label.playlistView.setPlaylistTitle(this.dialog.getInputText());
    }
    this.dialog.dismiss();
  }
}
