/*
 * Playlist panel: a frame that holds a draggable list backed by PlaylistAdapter, a title label, a
 * position label and a popup menu button. It listens to the adapter to update the labels, handles
 * row touches and drags from the list, and acts as a drop target. During a drag, draggedItem is
 * the row that moves in the list. When the drag came from elsewhere, dragPayload holds a Playlist,
 * and removeItem swaps the placeholder row for its tracks. setOverlayManager must be called before
 * presses or double taps, and setPlayerService before cover taps.
 */
package com.brivirex.Select;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivirex.controls.ButtonPopup;
import com.brivirex.controls.DraggableListView;
import com.brivirex.controls.ListActions;
import com.brivirex.controls.ListItemTouchListener;
import com.brivirex.engine.Playlist;
import com.brivirex.engine.TrackInfo;
import com.brivirex.service.PlayerServiceConnection;
import com.brivirex.utils.DragController;
import com.brivirex.utils.DragSource;
import com.brivirex.utils.DropTarget;

import java.io.File;
import java.util.ArrayList;

public final class PlaylistView extends FrameLayout
  implements View.OnClickListener, MenuCallback, PlaylistListener, ListActions, ListItemTouchListener, DropTarget
{
  private SelectApp app;
  /**
   * The row shown while dragging: the existing row for a drag within the list, or a new
   * placeholder for an outside drag.
   */
  private PlaylistItemView draggedItem;
  /**
   * Set only for drags from outside the list; it tells placeholder handling apart from moving a
   * row.
   */
  private Playlist dragPayload;
  private TextView infoLabel;
  SelectionController overlayManager;
  PlaylistAdapter playlistAdapter;
  private PlayerServiceConnection playerService;
  private TextView titleLabel;
  ButtonPopup popupMenu;
  int menuMode;
  private ImageButton menuButton;
  DraggableListView listView;
  /**
   * Last item id passed to setPlayingItemId; starts at 0.
   */
  private int playingItemId;

  public PlaylistView(Activity activity)
  {
    super(activity.getWindow().getContext());
    app = (SelectApp)activity;

    activity.getLayoutInflater().inflate(Layout.playlist, this);

    this.playlistAdapter = new PlaylistAdapter(this.getContext());

    this.listView = (DraggableListView)this.findViewById(Id.ListView);
    this.listView.setAdapter(this.playlistAdapter);
    this.listView.setHandleIds(Id.DragHandle, Id.Cover);
    // A fully transparent drawable, so the list draws no selector of its own.
    this.listView.setSelector(new ColorDrawable(0));
    this.listView.setDragListener(this);
    this.listView.setItemTouchListener(this);

    this.titleLabel = (TextView)this.findViewById(Id.PlaylistLabel);
    this.infoLabel = (TextView)this.findViewById(Id.PlaylistInfo);
    // Added once the labels exist, so the first title and position reach them.
    this.playlistAdapter.addListener(this);
    this.menuButton = (ImageButton)this.findViewById(Id.PlaylistMenu);
    this.menuButton.setOnClickListener(this);

    this.popupMenu = new ButtonPopup(this.getContext());
    // Ids 1 to 3 are acted on by PlaylistPopupListener.
    this.popupMenu.addButton(1, DrawableIds.overlay_icon_save);
    this.popupMenu.addButton(2, DrawableIds.overlay_icon_edit);
    this.popupMenu.addButton(3, DrawableIds.overlay_icon_playlist_clear);
    this.popupMenu.addButton(4, DrawableIds.overlay_icon_undo);
  }

  @Override
  public final void endDrag()
  {
    if (this.draggedItem != null)
    {
      // The row stays translucent after the drag ends; clearItems or cancelDrag restore full
      // opacity.
      this.draggedItem.setAlpha(0.3F);
    }
  }

  @Override
  public final boolean onDrop(View dropTarget, DragSource dragSource, View view)
  {
    // Every drop is accepted; rows are actually placed by moveItem and removeItem.
    return true;
  }

  @Override
  public final void insertItem(View view, int index, boolean startingDrag, DragSource dragSource)
  {
    // An outside drag builds a placeholder that shows the payload's first track. A drag within the
    // list reuses the row and registers this view as a drop target.
    if (startingDrag)
    {
      this.draggedItem = new PlaylistItemView(this.getContext());
      this.dragPayload = (Playlist)dragSource.getDragData();
      this.draggedItem.setTrack(this.dragPayload.getFirstTrack());
    }
    else
    {
      this.dragPayload = null;
      this.draggedItem = (PlaylistItemView)view;
      DragController.getInstance().registerDropTarget(this, this);
    }

    this.draggedItem.setDragged(true);
    this.draggedItem.setAlpha(0.3F);
    // A negative index only marks the row. For a drag within the list, the row at index is removed
    // and the dragged view is inserted at the same index.
    if (index >= 0)
    {
      if (!startingDrag)
        this.playlistAdapter.removeItem(index);

      this.playlistAdapter.insertItem(this.draggedItem, index);
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent ev)
  {
      // Returning true consumes every touch that reaches the panel itself.
      return true;
  }

  @Override
  public final void onDragEnd(boolean result)
  {
  }

  /*
   * Called with the action chosen for a selected playlist item; action 5 removes the item.
   */
  @Override
  public final void onItemAction(SelectableItemView selectedView, int itemAction)
  {
    // -1 means no action was chosen.
    if (itemAction == -1)
      return;

    PlaylistItemView item = (PlaylistItemView) selectedView;
    if (itemAction == 5)
    {
      int position = this.playlistAdapter.indexOfItemId(item.getItemId());
      if (position != -1)
        this.playlistAdapter.removeItem(position);
    }
  }

  @Override
  public final void onTitleChanged(String title)
  {
    if (this.titleLabel != null)
      this.titleLabel.setText(title);
  }

  @Override
  public final void onItemPressed(View view)
  {
    PlaylistItemView item = (PlaylistItemView) view;
    // Pressing an already selected row clears the selection; any other row starts a selection in
    // mode 0 with no touch event.
    if (item.isSelected())
    {
      this.overlayManager.resetSelection(true);
      return;
    }
    this.overlayManager.startSelection(item, 0, null, this.listView, this);
  }

  public final void clearListSelection()
  {
    this.listView.refreshDropTarget();
  }

  @Override
  public final void onMenuResult(int id)
  {
    // Id 5 removes the dragged row at the drag position, unless it is the playing row, and marks
    // that no drag position remains. Any other id puts a removed row back: e.g. a row dragged from
    // 3 and removed (drag position -1) is reinserted at 3.
    if (id == 5)
    {
      if (this.listView.getDragPosition() != -1 && draggedItem != null)
      {
        if (!draggedItem.isActive())
        {
          playlistAdapter.removeItem(this.listView.getDragPosition());
          this.listView.setDragPosition(-1);
        }
      }
    }
    else if(this.listView.getDragPosition() == -1 && draggedItem != null && this.listView.getDragStartPosition() != -1)
    {
      playlistAdapter.insertItem(draggedItem, this.listView.getDragStartPosition());
      this.listView.setDragPosition(this.listView.getDragStartPosition());
    }

  }

  /**
  * Called when the playlist or the playing position changes.
  */
  @Override
  public final void onPositionChanged(int position, int length)
  {
    if (this.infoLabel != null)
    {
      // Example: position 2 of 5 shows "(3/5)"; with nothing playing it shows "(0/5)".
      String title = "(" + String.valueOf(position + 1) + "/" + String.valueOf(length) + ")";
      this.infoLabel.setText(title);
    }
  }

  @Override
  public final void onDragHover(int dragX, int dragY, View dropTarget, boolean isValid, DragSource dragSource,
                                View dragView)
  {
    this.overlayManager.setOverlayVisible(5, isValid);
  }

  @Override
  public final void onItemTouch(int selectedPosition, int selectedId, boolean doubleTapped, MotionEvent event)
  {
    // The adapter's getItem returns the row view itself.
    PlaylistItemView playlistItem = (PlaylistItemView)this.playlistAdapter.getItem(selectedPosition);
    if (selectedId == Id.Cover)
    {
      // A single tap on the cover plays that row's track from offset 0, passing its item id; a
      // double tap on the cover does nothing.
      if (!doubleTapped)
      {
        this.playerService.playTrack(playlistItem.getTrackId(),
                                     playlistItem.getTitle(),
                                     playlistItem.getArtist(),
                                     0,
                                     playlistItem.getData(),
                                     playlistItem.getItemId());
        this.playerService.setControl(1, 0, 1.0F);
      }
    }
    else if (doubleTapped)
    {
      int menuMode;

      // A double tap on the drag handle opens menu mode 1, and anywhere else on the row opens mode
      // 2.
      if (selectedId == Id.DragHandle)
        menuMode = 1;
      else
        menuMode = 2;

      this.overlayManager.startSelection(playlistItem, menuMode, event, this.listView, this);
      this.invalidate();
    }
  }

  @Override
  public final void onClick(View view)
  {
    if (view == menuButton)
    {
      // The popup opens only when it is hidden and menuMode is 0; otherwise the click dismisses it
      // with -1.
      if (!popupMenu.content.isShown() && menuMode == 0)
      {
        Context context = this.getContext();
        View view1 = this.findViewById(Id.SwitchPlaylistInfo);
        popupMenu.show(view1, new PlaylistPopupListener(this, context));

      }
      else
      {
        popupMenu.dismiss(-1);
      }
    }
  }

  public final void setOverlayManager(SelectionController overlayManager)
  {
    this.overlayManager = overlayManager;
  }

  public final void setPlayerService(PlayerServiceConnection playerServiceConnection)
  {
    this.playerService = playerServiceConnection;
    // The service's entries are loaded into the adapter first; the title is then taken from the
    // service.
    this.playlistAdapter.attachService(this.playerService);
    this.setPlaylistTitle(this.playerService.getPlaylistTitle());
  }

  public final void setPlayingItemId(int itemId)
  {
    // Repeating the current id does nothing. Otherwise the row is marked as playing and scrolled
    // to 64 pixels from the top.
    if (itemId != this.playingItemId)
    {
      this.playingItemId = itemId;
      int position = this.playlistAdapter.playItem(itemId);
      this.listView.setSelectionFromTop(position, 64);
    }
  }

  public final void setPlaylistTitle(String string)
  {
    this.playlistAdapter.setPlaylistName(string);
  }

  public final PlaylistAdapter getPlaylistAdapter()
  {
    return this.playlistAdapter;
  }

  @Override
  public final void clearItems()
  {
    // Ends any drag: the row's look is restored and the drop target registered with the controller
    // is cleared.
    if (this.draggedItem != null)
    {
      this.draggedItem.setDragged(false);
      this.draggedItem.setAlpha(1.0F);
      this.draggedItem = null;
      DragController.getInstance().clearTarget();
    }

    this.dragPayload = null;
  }

  @Override
  public final boolean removePlaceholder(int position)
  {
    // Only an outside drag's placeholder is removed, and not if it has become the playing row.
    if ((this.dragPayload != null) && (!this.draggedItem.isActive()))
    {
      this.playlistAdapter.removeItem(position);
      return true;
    }
    return false;
  }

  public final void newPlaylist(String title)
  {
    this.playlistAdapter.clear();
    this.setPlaylistTitle(title);
  }

  // Replaces the placeholder at the given position with the dragged tracks
  @Override
  public final void removeItem(int position)
  {
    if ((this.dragPayload != null) && (position >= 0))
    {
      this.playlistAdapter.removeItem(position);
      for (TrackInfo trackInfo: (ArrayList<TrackInfo>) this.dragPayload.tracks)
      {
        // Example: a placeholder at 2 with three payload tracks becomes tracks at 2, 3 and 4, each
        // with a new item id.
        this.playlistAdapter.insertTrack(position, trackInfo, 0);
        position += 1;
      }

    }
  }

  @Override
  public final void moveItem(int from, int to)
  {
    if (this.draggedItem != null)
    {
      // A negative from or to skips that step, so the row can be only removed or only inserted.
      if (from >= 0)
        this.playlistAdapter.removeItem(from);
      if (to >= 0)
        this.playlistAdapter.insertItem(this.draggedItem, to);
    }
  }

  @Override
  public final void cancelDrag()
  {
    if (this.draggedItem != null)
    {
      this.draggedItem.setAlpha(1.0F);
    }

    // A drag within the list moves the row back to where it started; an outside drag's placeholder
    // is left for removePlaceholder.
    if (this.dragPayload == null)
    {
      int startPosition = this.listView.getDragStartPosition();
      this.moveItem(this.listView.getDragPosition(), startPosition);
      this.listView.setDragPosition(startPosition);
    }
  }

  public final void savePlaylist(String name)
  {
    // Writes to Select/Playlists/<name>.playlist under external storage; existing folders are fine
    // for mkdir. The title changes only if the save works, but the app is notified either way.
    File rootDir = Environment.getExternalStorageDirectory();
    File dirSelect = new File(rootDir, "Select/");
    dirSelect.mkdir();
    File dirPlaylists = new File(dirSelect, "Playlists/");
    dirPlaylists.mkdir();
    File playlistFile = new File(dirPlaylists,name + ".playlist");
    if (this.playlistAdapter.saveTo(playlistFile))
      this.setPlaylistTitle(name);
    this.app.onPlaylistSaved();
  }
}
