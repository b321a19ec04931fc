package com.brivirex.Select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivirex.engine.Playlist;
import com.brivirex.engine.TrackInfo;
import com.brivirex.service.PlayerServiceConnection;

import java.io.File;
import java.util.ArrayList;

public final class PlaylistAdapter extends BaseAdapter
{
  /**
   * Next automatic item id. insertTrack treats any id of 0 or less as a request for a new one.
   */
  private static int nextItemId = 1;
  private Context context;
  /**
   * Row marked as playing by playItem; if it is later removed from items, its index lookup gives
   * -1.
   */
  private PlaylistItemView currentItem;
  private PlayerServiceConnection playerService;
  /**
   * Local title, used only while no service is attached; getPlaylistName reads the service's title
   * otherwise.
   */
  private String playlistName = "Playlist";
  private ArrayList items = new ArrayList();
  private ArrayList listeners = new ArrayList();

  public PlaylistAdapter(Context context)
  {
    this.context = context;
  }

  // Pushes the playlist to the player service and reports the playing position to the listeners.
  private void refresh()
  {
    notifyDataSetChanged();
    int i = this.items.size();

    if (this.playerService != null)
    {
      // The count is sent first, then every row is sent again by index, even after a single insert
      // or removal.
      this.playerService.setPlaylistEntries(i);
      int j = 0;

      for (PlaylistItemView itemView: (ArrayList<PlaylistItemView>) this.items)
      {
        this.playerService.setPlaylistEntry(j, itemView.getItemId(), itemView.getTrackId(), itemView.getData());
        ++j;
      }

    }

    int k;

    // k is -1 when nothing is playing or the playing row is no longer in the list.
    if (this.currentItem != null)
      k = this.indexOfItemId(this.currentItem.getItemId());
    else
      k = -1;

    for (PlaylistListener listener: (ArrayList<PlaylistListener>) this.listeners)
      listener.onPositionChanged(k, i);
  }

  public final int addTrack(TrackInfo trackInfo)
  {
    // An itemId of 0 makes insertTrack assign a fresh id.
    return this.insertTrack(this.items.size(), trackInfo, 0);
  }

  @Override
  public final int getCount()
  {
    return this.items.size();
  }

  public final PlaylistItemView getPlaylistItem(int i)
  {
    // Out-of-range positions return null instead of throwing.
    if ((i >= 0) && (i < this.items.size()))
      return (PlaylistItemView)this.items.get(i);
    else
      return null;
  }

  public final String getPlaylistName()
  {
    if (this.playerService == null)
      return this.playlistName;
    else
      return this.playerService.getPlaylistTitle();
  }

  @Override
  public final View getView(int i, View view, ViewGroup viewGroup)
  {
    return (View)this.items.get(i);
  }

  public final void addListener(PlaylistListener listener)
  {
    this.listeners.add(listener);
    // A new listener gets the current title and position at once, with -1 when nothing is playing.
    listener.onTitleChanged(this.playlistName);

    int i;

    if (this.currentItem != null)
      i = this.indexOfItemId(this.currentItem.getItemId());
    else
      i = -1;

    listener.onPositionChanged(i, this.items.size());
  }

  public final void attachService(PlayerServiceConnection playerService)
  {
    // Detached while loading so that inserting does not write back to the service
    this.playerService = null;
    int i = 0;

    // Rows are appended in service order. Entries whose track id no longer resolves to a TrackInfo
    // are skipped, so the local list can be shorter than the service's.
    while (i < playerService.getPlaylistEntries())
    {
      int playistItemId = playerService.getPlaylistItemId(i);
      // The track is looked up by item id, not by index.
      int plaistTrackId = playerService.getPlaylistTrackId(playistItemId);
      TrackInfo trackInfo = TrackInfo.getTrackById(context.getContentResolver(), plaistTrackId);

      if (trackInfo != null)
        this.insertTrack(this.items.size(), trackInfo, playistItemId);

      ++i;
    }

    this.playerService = playerService;
  }

  public final int getEndPosition()
  {
    // Position just after the service's current item, or 0 if that item is not in the list.
    return 1 + this.indexOfItemId(this.playerService.getItemId());
  }

  @Override
  public final long getItemId(int i)
  {
    return i;
  }

  @Override
  public final Object getItem(int i)
  {
    return this.items.get(i);
  }

  public final int indexOfItemId(int id)
  {
    int i = 0;
    for (PlaylistItemView itemView: (ArrayList<PlaylistItemView>) this.items)
    {
      if (itemView.getItemId() == id)
        return i;
      ++i;
    }

    return -1;
  }

  public final int insertTrack(int i, TrackInfo trackInfo, int itemId)
  {
    // Example: with the counter at 1, loading id 7 keeps 7 and moves the counter to 8, so the next
    // new track gets 8 and does not clash.
    if (itemId <= 0)
    {
      itemId = nextItemId;
      nextItemId += 1;
    }
    else
      if (itemId >= nextItemId)
        nextItemId = 1 + itemId;

    PlaylistItemView playlistItemView = new PlaylistItemView(this.context);
    playlistItemView.setTrack(trackInfo);
    playlistItemView.setItemId(itemId);
    playlistItemView.setCoverIcon(DrawableIds.playlist_play_icon);
    // i must be between 0 and the current size; each insert triggers a full refresh.
    this.items.add(i, playlistItemView);
    this.refresh();

    return itemId;
  }

  public final void insertItem(PlaylistItemView playlistItemView, int i)
  {
    this.items.add(i, playlistItemView);
    this.refresh();
  }

  public final boolean loadFrom(File file)
  {
    Playlist playlist = new Playlist();

    // Tracks are appended to the current items rather than replacing them; true once the file has
    // loaded.
    if (playlist.loadFromFile(file))
    {
      this.setPlaylistName(playlist.title);
      for (TrackInfo trackInfo: (ArrayList<TrackInfo>) playlist.tracks)
      {
        this.addTrack(trackInfo);
      }
      return true;
    }

    return false;
  }

  public final int playItem(int i)
  {
    // i is an item id, not a position. The old row is unmarked first; if the id is not found,
    // currentItem still points at that old row and the result is -1.
    if (this.currentItem != null)
      this.currentItem.setPlaying(false);

    int j = 0;

    for (PlaylistItemView itemView: (ArrayList<PlaylistItemView>) this.items)
    {
      if (itemView.getItemId() == i)
      {
        this.currentItem = itemView;
        itemView.setPlaying(true);
        this.refresh();

        return j;
      }
      ++j;
    }

    this.refresh();

    return -1;
  }

  public final void removeItem(int i)
  {
    // Removes by position, not by item id.
    this.items.remove(i);
    this.refresh();
  }

  public final boolean saveTo(File file)
  {
    Playlist playlist = new Playlist();
    // Reads the title through getPlaylistName, so the service's title is saved when one is
    // attached.
    playlist.title = this.getPlaylistName();

    for (PlaylistItemView itemView: (ArrayList<PlaylistItemView>) this.items)
      playlist.addTrack(itemView.getTrack());

    return playlist.saveToFile(file);
  }

  public final void setPlaylistName(String name)
  {
    if (name == null)
      name = "Playlist";

    // An unchanged name neither writes to the service nor notifies listeners.
    if (this.playlistName.compareTo(name) != 0)
    {
      this.playlistName = name;

      if (this.playerService != null)
        this.playerService.setPlaylistTitle(name);

      for (PlaylistListener playlistListener: (ArrayList<PlaylistListener>) this.listeners)
        playlistListener.onTitleChanged(name);
    }
  }

  public final void clear()
  {
    // currentItem is not reset, so after clearing, listeners are told position -1 and length 0.
    this.items.clear();
    this.refresh();
  }
}
