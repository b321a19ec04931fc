/*
 * Drives long-press selection of list items. startSelection records the touched item and touch
 * point; selectItem fills one shared OverlayMenu with icons chosen by the item's type and hands it
 * a per-type listener; resetSelection tears this down. Each listener clears the selection before
 * acting and calls buildTrackList to turn its item into a Playlist, the same playlist a drag
 * carries through getDragViewAt and getDragData. The usual order is startSelection, then
 * selectItem (directly or via refreshOverlay, which promotes pendingItem), then finishSelection or
 * an overlay choice. Listeners read package fields such as app, navigator, trackMenu and
 * menuListener directly.
 */
package com.brivirex.Select;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.brivirex.controls.OverlayMenu;
import com.brivirex.controls.SearchOverlay;
import com.brivirex.controls.TrackInfoView;
import com.brivirex.engine.Playlist;
import com.brivirex.engine.TrackInfo;
import com.brivirex.service.PlayerServiceConnection;
import com.brivirex.utils.DragController;
import com.brivirex.utils.DragSource;

import java.util.ArrayList;
import java.util.Iterator;

public final class SelectionController implements DragSource
{
  /**
   * Set to 0 whenever a selection starts or resets, and to 3 by finishSelection(true).
   */
  int mode;
  /**
   * Comes from the kind passed to startSelection (0 gives 1, 1 gives 5, 2 gives 9). It becomes -1
   * on a full reset or when refreshOverlay promotes the pending item, and finishSelection(false)
   * resets only while it is above 4.
   */
  int level;
  /**
   * Zeroed in startSelection for each new item.
   */
  int counter;
  /**
   * Set to -1 after each selectItem of a new item.
   */
  int lastIndex;
  /**
   * Becomes 15 only for kind 0; other kinds keep the earlier value.
   */
  int holdDelay;

  /**
   * Cleared both when a new item starts and after an item is selected.
   */
  boolean dismissed;

  /**
   * Replaced on every startSelection call, so the short overload sets it to null.
   * TrackMenuListener and QueueTrackMenuListener notify it before acting.
   */
  MenuCallback menuListener;

  SelectApp app;

  View flipper;

  /**
   * Supplies the view that attachPlayButton anchors the overlay to.
   */
  private TransportControls playButtonHost;

  /**
   * One overlay is reused for every selection; selectItem clears it before adding the icons for
   * the new item.
   */
  OverlayMenu overlay;

  /**
   * If it is shown during a reset, its search is rerun with a null query and expandState becomes
   * 3.
   */
  SearchOverlay popup;

  SearchPanel navigator;

  PlayerServiceConnection playbackService;

  int expandState = 0;

  /**
   * Created lazily by the first listener that shows track info, from that listener's anchor
   * context. It is then shared by TrackMenuListener, PlayerTrackMenuListener and
   * QueueTrackMenuListener.
   */
  TrackInfoView trackMenu;

  /**
   * Raw screen coordinates of the last touch. They are zeroed for a new item, so a new item
   * started without a MotionEvent shows its overlay at (0, 0).
   */
  private int touchX = 0;

  private int touchY = 0;

  /**
   * True when startSelection deferred the drag of a first-touched kind-2 item; selectItem starts
   * that drag and clears the flag.
   */
  private boolean dragging;

  /**
   * The caller's DragSource, or this controller when none is given; it is assigned only when a
   * MotionEvent is present.
   */
  private DragSource dragSource;

  /**
   * Playlist built for the view being dragged and returned by getDragData; null when
   * buildTrackList matched no type.
   */
  private Playlist dragData;

  /**
   * Item whose overlay is showing; isSelected compares against it by identity.
   */
  private SelectableItemView selectedItem;

  private View infoAnchor;

  /**
   * Item from the latest startSelection. refreshOverlay selects it if nothing is selected yet, and
   * resetSelection deselects and drops it.
   */
  SelectableItemView pendingItem;

  private View playlistAnchor;

  /**
   * The Activity must be a SelectApp or the cast throws ClassCastException. The flipper is found
   * inside the search panel and later anchors icons 2 and 3 when the player is visible.
   */
  public SelectionController (Activity paramActivity, SearchPanel paramSearchPanel, TransportControls paramTransportControls, View infoAnchor, View playlistAnchor)
  {
    this.app = ((SelectApp)paramActivity);
    this.navigator = paramSearchPanel;
    this.flipper = paramSearchPanel.findViewById(Id.ViewFlipper);
    this.playlistAnchor = playlistAnchor;
    this.playButtonHost = paramTransportControls;
    this.infoAnchor = infoAnchor;
    this.overlay = new OverlayMenu(paramActivity);
    this.popup = new SearchOverlay(paramActivity);
  }

  /**
   * Positions the overlay at the transport controls' play button. Every selectItem branch calls it
   * except the player-track and playlist-item ones.
   */
  private void attachPlayButton()
  {
    this.overlay.showAtView(this.playButtonHost.getPlayButtonView());
  }

  /**
   * Adds icons 2 and 3 beside the playlist when it is expanded, or beside the flipper when the
   * player is visible. Otherwise it adds no icons and turns on the playlist panel's expand-active
   * state, which clearSelection turns off again.
   */
  private void showOverlayIcons()
  {
    if (this.app.getPlaylistPanel().isPlaylistExpanded())
    {
      this.overlay.addPopup(2, DrawableIds.overlay_icon_next_in_playlist, this.playlistAnchor, 53, 50, 10, 0);
      this.overlay.addPopup(3, DrawableIds.overlay_icon_add_to_playlist, this.playlistAnchor, 85, 50, 10, 0);
      return;
    }
    if (this.app.isPlayerVisible())
    {
      this.overlay.addPopup(2, DrawableIds.overlay_icon_next_in_playlist, this.flipper, 53, 10, 10, 0);
      this.overlay.addPopup(3, DrawableIds.overlay_icon_add_to_playlist, this.flipper, 85, 10, 10, 0);
      return;
    }
    this.app.getPlaylistPanel().setExpandPlaylistActive(true);
  }

  /**
   * Builds the drag image for a list item and fills paramArrayOfInt with its offset: minus the
   * full measured width and minus half the height, so a 200×60 view gives (-200, -30). paramView
   * must be a SelectableItemView or the cast throws. measure(0, 0) passes UNSPECIFIED specs, so
   * the view takes its natural size.
   */
  @Override
  public final View getDragViewAt(View paramView, int[] paramArrayOfInt)
  {
    DragTrackView localDragTrackView = new DragTrackView(this.app);
    localDragTrackView.setDragged(true);
    this.dragData = buildTrackList((SelectableItemView)paramView);
    // buildTrackList returns null for unmatched types, and the drag view then gets no playlist.
    if (this.dragData != null)
      localDragTrackView.setPlaylist(this.dragData);
    localDragTrackView.measure(0, 0);
    paramArrayOfInt[0] = (-localDragTrackView.getMeasuredWidth());
    paramArrayOfInt[1] = (-localDragTrackView.getMeasuredHeight() / 2);
    return localDragTrackView;
  }

  /**
   * Every menu listener calls this first. It drops the selection but keeps level, because
   * resetSelection(false) skips the full reset, and it turns off the playlist panel's
   * expand-active state.
   */
  protected final void clearSelection()
  {
    resetSelection(false);
    this.app.getPlaylistPanel().setExpandPlaylistActive(false);
  }

  /**
   * When nothing is selected yet, promotes pendingItem to the selection, setting level to -1 first
   * so a later finishSelection(false) leaves it in place. It then marks paramInt selected in the
   * overlay and dismisses the overlay with that id.
   */
  public final void refreshOverlay(int paramInt)
  {
    if ((this.pendingItem != null) && (this.selectedItem == null))
    {
      this.level = -1;
      selectItem(this.pendingItem);
    }
    if (this.selectedItem != null)
    {
      this.overlay.setSelectedId(paramInt, true);
      this.overlay.dismiss(paramInt);
    }
  }

  public final void setOverlayVisible(int paramInt, boolean paramBoolean)
  {
    this.overlay.setSelectedId(paramInt, paramBoolean);
  }

  /**
   * With firstExecute true it only sets mode to 3. Otherwise it fully resets when level is above
   * 4, which holds for kind 1 (level 5) and kind 2 (level 9) but not for kind 0 (level 1) or after
   * refreshOverlay set -1.
   */
  public final void finishSelection(boolean firstExecute)
  {
    if(firstExecute)
      this.mode = 3;
    else
      if (this.level > 4)
        resetSelection(true);
  }

  public final boolean isSelected(SelectableItemView paramSelectableItemView)
  {
    return this.selectedItem == paramSelectableItemView;
  }

  /**
   * Starts a selection without a custom drag source or callback, which also clears any earlier
   * menuListener.
   */
  public final boolean startSelection(SelectableItemView paramSelectableItemView, int paramInt, MotionEvent paramMotionEvent)
  {
    return startSelection(paramSelectableItemView, paramInt, paramMotionEvent, null, null);
  }

  /**
   * Returns true when the item differs from the current selection, and only then resets all prior
   * state and picks level from kind; an unknown kind leaves level at -1. The item becomes
   * pendingItem but is not selected here; selectItem or refreshOverlay does that.
   */
  public final boolean startSelection(SelectableItemView paramSelectableItemView, int kind, MotionEvent paramMotionEvent, DragSource paramDragSource, MenuCallback callback)
  {
    this.mode = 0;
    boolean isNewItem = false;
    if (paramSelectableItemView != this.selectedItem){
      isNewItem = true;}
    if (isNewItem)
    {
      // Deselects any pending item and dismisses the overlay before the new item takes over.
      resetSelection(true);
      this.touchX = 0;
      this.touchY = 0;
      this.dismissed = false;
      this.counter = 0;
      switch (kind)
      {
      case 0:
        this.level = 1;
        this.holdDelay = 15;
        break;
      case 1:
        this.level = 5;
        break;
      case 2:
        this.level = 9;
      }
    }
    menuListener = callback;
    this.pendingItem = paramSelectableItemView;
    dragging = false;
    // Without a MotionEvent, no drag is begun or deferred and the stored touch point stays as it
    // was.
    if (paramMotionEvent != null)
    {
      if (paramDragSource != null)
        dragSource = paramDragSource;
      else
        dragSource = this;
      this.touchX = (int)paramMotionEvent.getRawX();
      this.touchY = (int)paramMotionEvent.getRawY();
      // A kind-2 item touched for the first time defers its drag until selectItem; every other
      // case begins the drag right away from the touch event.
      if ((kind != 2) || (!isNewItem))
        DragController.getInstance().beginDrag(paramSelectableItemView, dragSource, paramMotionEvent);
      else
      {
        // the drag starts once the item has been selected
        dragging = true;
      }
    }
    return isNewItem;
  }

  /**
   * Does nothing if the item is already selected. Otherwise it marks the item selected, rebuilds
   * the overlay for the first matching type check (earlier checks win), and shows it at the stored
   * touch point. The listener keeps its own reference to the item because it clears the
   * controller's selection before acting.
   */
  public final void selectItem(SelectableItemView paramSelectableItemView)
  {
    if (!isSelected(paramSelectableItemView))
    {
      this.selectedItem = paramSelectableItemView;
      paramSelectableItemView.setItemSelected(true);
      if (TrackItemView.class.isInstance(paramSelectableItemView))
      {
        TrackItemView localTrackItemView = (TrackItemView)paramSelectableItemView;
        this.overlay.clear();
        attachPlayButton();
        showOverlayIcons();
        TrackItem localTrackItem = null;
        if (TrackItem.class.isInstance(localTrackItemView))
          localTrackItem = (TrackItem)localTrackItemView;
        this.overlay.addPopup(4, DrawableIds.overlay_icon_info, this.infoAnchor, 21, 10, 0, 0);
        if ((TrackListItemView.class.isInstance(localTrackItemView)) || (localTrackItem != null))
          this.overlay.addPopup(6, DrawableIds.overlay_icon_show_tracks, this.infoAnchor, 21, 10, 0, 1);
        // Delete requires a TrackItem, which always also gets show-tracks, so the last argument
        // runs 0, 1, 2 without gaps.
        if ((localTrackItem != null) && (localTrackItem.isMovable()))
          this.overlay.addPopup(5, DrawableIds.overlay_icon_delete, this.infoAnchor, 21, 10, 0, 2);
        this.overlay.showAll(localTrackItemView, this.touchX, this.touchY, new TrackMenuListener(this, localTrackItemView, this.navigator));
      }
      else if (AlbumItemView.class.isInstance(paramSelectableItemView))
      {
        AlbumItemView localAlbumItemView = (AlbumItemView)paramSelectableItemView;
        this.overlay.clear();
        attachPlayButton();
        showOverlayIcons();
        // Only reference albums offer the show-tracks icon.
        if (localAlbumItemView.isReference())
          this.overlay.addPopup(6, DrawableIds.overlay_icon_show_tracks, this.infoAnchor, 21, 10, 0, 0);
        this.overlay.showAll(localAlbumItemView, this.touchX, this.touchY, new AlbumMenuListener(this, localAlbumItemView));
      }
      else if (AlbumHeaderView.class.isInstance(paramSelectableItemView))
      {
        AlbumHeaderView localAlbumHeaderView = (AlbumHeaderView)paramSelectableItemView;
        // Headers first scroll their section into view and get only the icons added by
        // showOverlayIcons.
        this.navigator.scrollToSection(localAlbumHeaderView, true);
        localAlbumHeaderView.setItemSelected(true);
        this.overlay.clear();
        attachPlayButton();
        showOverlayIcons();
        this.overlay.showAll(localAlbumHeaderView, this.touchX, this.touchY, new SongMenuListener(this, localAlbumHeaderView));
      }
      else if (ArtistItem.class.isInstance(paramSelectableItemView))
      {
        ArtistItem localArtistItem = (ArtistItem)paramSelectableItemView;
        this.overlay.clear();
        attachPlayButton();
        showOverlayIcons();
        this.overlay.addPopup(6, DrawableIds.overlay_icon_show_tracks, this.infoAnchor, 21, 10, 0, 0);
        this.overlay.showAll(localArtistItem, this.touchX, this.touchY, new ArtistMenuListener(this, localArtistItem));
      }
      else if (AlbumItem.class.isInstance(paramSelectableItemView))
      {
        AlbumItem localAlbumItem = (AlbumItem)paramSelectableItemView;
        this.overlay.clear();
        attachPlayButton();
        showOverlayIcons();
        this.overlay.addPopup(6, DrawableIds.overlay_icon_show_tracks, this.infoAnchor, 21, 10, 0, 0);
        this.overlay.showAll(localAlbumItem, this.touchX, this.touchY, new ArtistSongMenuListener(this, localAlbumItem));
      }
      else if (GenreItemView.class.isInstance(paramSelectableItemView))
      {
        GenreItemView localGenreItemView = (GenreItemView)paramSelectableItemView;
        this.overlay.clear();
        attachPlayButton();
        showOverlayIcons();
        this.overlay.addPopup(6, DrawableIds.overlay_icon_show_tracks, this.infoAnchor, 21, 10, 0, 0);
        this.overlay.showAll(localGenreItemView, this.touchX, this.touchY, new GenreMenuListener(this, localGenreItemView));
      }
      else if (PlayerTrackItem.class.isInstance(paramSelectableItemView))
      {
        // The now-playing item skips attachPlayButton and showOverlayIcons, so only info and
        // show-tracks are offered.
        PlayerTrackItem localPlayerTrackItem = (PlayerTrackItem)paramSelectableItemView;
        this.overlay.clear();
        this.overlay.addPopup(4, DrawableIds.overlay_icon_info, this.infoAnchor, 21, 10, 0, 0);
        this.overlay.addPopup(6, DrawableIds.overlay_icon_show_tracks, this.infoAnchor, 21, 10, 0, 1);
        this.overlay.showAll(localPlayerTrackItem, this.touchX, this.touchY, new PlayerTrackMenuListener(this, localPlayerTrackItem, this.navigator));
      }
      else if (PlaylistItemView.class.isInstance(paramSelectableItemView))
      {
        PlaylistItemView localPlaylistItemView = (PlaylistItemView)paramSelectableItemView;
        this.overlay.clear();
        this.overlay.addPopup(4, DrawableIds.overlay_icon_info, this.infoAnchor, 21, 10, 0, 0);
        this.overlay.addPopup(6, DrawableIds.overlay_icon_show_tracks, this.infoAnchor, 21, 10, 0, 1);
        // The active queue entry is not offered for deletion.
        if (!localPlaylistItemView.isActive())
          this.overlay.addPopup(5, DrawableIds.overlay_icon_delete, this.infoAnchor, 21, 10, 0, 2);
        this.overlay.showAll(localPlaylistItemView, this.touchX, this.touchY, new QueueTrackMenuListener(this, localPlaylistItemView, this.navigator));
      }
      else if (PlaylistHeader.class.isInstance(paramSelectableItemView))
      {
        PlaylistHeader localPlaylistHeader = (PlaylistHeader)paramSelectableItemView;
        // Playlist headers scroll to their position first and offer delete only when movable.
        this.navigator.scrollToTrack(localPlaylistHeader, true);
        localPlaylistHeader.setItemSelected(true);
        this.overlay.clear();
        attachPlayButton();
        showOverlayIcons();
        if (localPlaylistHeader.isMovable())
          this.overlay.addPopup(5, DrawableIds.overlay_icon_delete, this.infoAnchor, 21, 10, 0, 0);
        this.overlay.showAll(localPlaylistHeader, this.touchX, this.touchY, new PlaylistMenuListener(this, localPlaylistHeader));
      }
      // Runs for every newly selected item, even one matching no branch, which is then selected
      // with no overlay shown.
      this.dismissed = false;
      this.lastIndex = -1;
      // Starts the drag deferred by startSelection, at the touch point recorded there.
      if (this.dragging)
      {
        this.dragging = false;
        DragController.getInstance().startDragAt(paramSelectableItemView, this.dragSource, this.touchX, this.touchY);
      }
    }
  }

  /**
   * Always clears mode, the pending item and selectedItem, and dismisses a visible overlay with id
   * -1. killSelection additionally sets level to -1, which stops finishSelection(false) from
   * resetting again.
   */
  public final void resetSelection(boolean killSelection)
  {
    this.mode = 0;
    if (this.pendingItem != null)
    {
      this.pendingItem.setItemSelected(false);
      this.pendingItem = null;
    }
    if (killSelection)
    {
      this.pendingItem = null;
      this.level = -1;
      this.selectedItem = null;
    }
    if (this.overlay.isShown())
	  {
		this.overlay.dismiss(-1);
	  }
    this.selectedItem = null;
	if (this.popup.isShown())
	{
	  this.expandState = 3;
	  this.popup.performSearch(null, false);
	}
  }

  /**
   * Turns an item into a Playlist using the first matching type. Single tracks and queue entries
   * give one-track lists; album views copy their child tracks; headers, artists and artist songs
   * query the media store; genres query each matching genre. Playlist headers return their
   * playlist, the now-playing item looks up the service's current track, and unknown types give
   * null.
   */
  public final Playlist buildTrackList(SelectableItemView paramSelectableItemView)
  {
    if (TrackItemView.class.isInstance(paramSelectableItemView))
    {
      TrackItemView localTrackItemView1 = (TrackItemView)paramSelectableItemView;
      Playlist localPlaylist2 = new Playlist();
      localPlaylist2.addTrack(localTrackItemView1.getTrack());
      return localPlaylist2;
    }
    if (AlbumItemView.class.isInstance(paramSelectableItemView))
    {
      AlbumItemView localAlbumItemView = (AlbumItemView)paramSelectableItemView;
      Playlist albumPlaylist = new Playlist();
      int j = 0;
      // Copies tracks in index order; an album with zero tracks yields an empty playlist.
      while (true)
      {
        if (j >= localAlbumItemView.getNumTracks())
          return albumPlaylist;
        albumPlaylist.addTrack(localAlbumItemView.getTrackAt(j).getTrack());
        j++;
      }
    }
    if (AlbumHeaderView.class.isInstance(paramSelectableItemView))
    {
      AlbumHeaderView localAlbumHeaderView = (AlbumHeaderView)paramSelectableItemView;
      // The header title goes in the first slot with null second, as the artist branch does with
      // the artist name; AlbumItem fills both slots.
      return Playlist.createFromMediaStore(this.app.getContentResolver(), localAlbumHeaderView.getTitle(), null);
    }
    if (ArtistItem.class.isInstance(paramSelectableItemView))
    {
      ArtistItem localArtistItem = (ArtistItem)paramSelectableItemView;
      return Playlist.createFromMediaStore(this.app.getContentResolver(), localArtistItem.getArtist(), null);
    }
    if (AlbumItem.class.isInstance(paramSelectableItemView))
    {
      AlbumItem localAlbumItem = (AlbumItem)paramSelectableItemView;
      return Playlist.createFromMediaStore(this.app.getContentResolver(), localAlbumItem.getArtist(), localAlbumItem.getTitle());
    }
    if (GenreItemView.class.isInstance(paramSelectableItemView))
    {
      // collect the ids of the matching genres, then add the tracks of each genre
      GenreItemView localGenreItemView = (GenreItemView)paramSelectableItemView;
      ContentResolver resolver = this.app.getContentResolver();
      String genreName = localGenreItemView.getName();
      Playlist localPlaylist1 = new Playlist();
      String[] arrayOfString1 = new String[1];
      arrayOfString1[0] = "_id";
      // Results are sorted case-insensitively by name, which sets the order in which genres are
      // appended.
      Cursor localCursor1 = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, arrayOfString1, "name LIKE ?", new String[] { genreName }, "name COLLATE NOCASE");
      ArrayList localArrayList = new ArrayList();
      if (localCursor1.moveToFirst())
      {
        int genreIdColumn = localCursor1.getColumnIndex("_id");
        do
          localArrayList.add(Integer.valueOf(localCursor1.getInt(genreIdColumn)));
        while (localCursor1.moveToNext());
      }
      localCursor1.close();
      // Several genre rows may match, and their tracks are appended one genre after another. For
      // matched ids 7 then 12, all of genre 7's tracks, ordered by album_id then track, come
      // before genre 12's.
      Iterator localIterator = localArrayList.iterator();
      while (true)
      {
        if (!localIterator.hasNext())
          return localPlaylist1;
        String[] arrayOfString2 = TrackInfo.TRACK_COLUMNS;
        Cursor localCursor2 = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", ((Integer)localIterator.next()).intValue()), arrayOfString2, null, null, "album_id, track");
        // A genre with no members adds nothing; each member cursor is closed before the next genre
        // is queried.
        if (localCursor2.moveToFirst())
        {
          int titleColumn = localCursor2.getColumnIndex("title");
          int artistColumn = localCursor2.getColumnIndex("artist");
          int dataColumn = localCursor2.getColumnIndex("_data");
          int idColumn = localCursor2.getColumnIndex("_id");
          int albumIdColumn = localCursor2.getColumnIndex("album_id");
          int durationColumn = localCursor2.getColumnIndex("duration");
          do
          {
            // Only title, artist, path, id, albumId and duration are filled from the queried
            // columns.
            TrackInfo localTrackInfo = new TrackInfo();
            localTrackInfo.title = localCursor2.getString(titleColumn);
            localTrackInfo.artist = localCursor2.getString(artistColumn);
            localTrackInfo.path = localCursor2.getString(dataColumn);
            localTrackInfo.id = localCursor2.getInt(idColumn);
            localTrackInfo.albumId = localCursor2.getInt(albumIdColumn);
            localTrackInfo.duration = localCursor2.getInt(durationColumn);
            localPlaylist1.addTrack(localTrackInfo);
          }
          while (localCursor2.moveToNext());
        }
        localCursor2.close();
      }
    }
    if (PlaylistHeader.class.isInstance(paramSelectableItemView))
    {
      PlaylistHeader localPlaylistHeader = (PlaylistHeader)paramSelectableItemView;
      return localPlaylistHeader.getPlaylist();
    }
    TrackInfo localTrackInfo;
    if (PlayerTrackItem.class.isInstance(paramSelectableItemView))
    {
      // Needs playbackService assigned beforehand; the track comes from the service's current
      // track id, not from the item.
      localTrackInfo = TrackInfo.getTrackById(this.app.getContentResolver(), this.playbackService.getTrackId());
      Playlist localPlaylist = new Playlist();
      localPlaylist.addTrack(localTrackInfo);
      return localPlaylist;
    }
    if (PlaylistItemView.class.isInstance(paramSelectableItemView))
    {
      PlaylistItemView localPlaylistItemView = (PlaylistItemView)paramSelectableItemView;
      localTrackInfo = localPlaylistItemView.getTrack();
      Playlist itemPlaylist = new Playlist();
      itemPlaylist.addTrack(localTrackInfo);
      return itemPlaylist;
    }
    // Unmatched types return null; getDragViewAt checks for this before using the result.
    return null;
  }

  /**
   * Returns the playlist built by the most recent getDragViewAt.
   */
  @Override
  public final Object getDragData()
  {
    return this.dragData;
  }
}
