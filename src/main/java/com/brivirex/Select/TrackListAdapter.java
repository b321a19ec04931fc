/*
 * Backs a list whose entries are prebuilt row views: getView returns the stored view for a
 * position and ignores recycling. setQuery either replaces the rows with
 * MediaQueryTask.queryTracks on the calling thread or runs the task on the single-thread executor.
 * The add* builders group tracks into album rows and register headers by title. Expanding a header
 * queries MediaStore for its albums once, caches the rows inside the header and splices them into
 * items after it; collapsing removes them again. Every row's touches come back here, go on to the
 * SelectionListener, and feed the ClickDetector that turns them into clicks.
 */
package com.brivirex.Select;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivirex.engine.ArtistAlbumIndex;
import com.brivirex.engine.TrackInfo;
import com.brivirex.utils.ClickDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TrackListAdapter extends BaseAdapter
  implements TouchListener
{
  static final String[] artistColumns;
  protected static Executor executor;
  /**
   * currentHeader, currentAlbum and currentAlbumTitle track the album being filled while tracks
   * stream in. A change of currentHeader resets the other two.
   */
  private AlbumHeaderView currentHeader;
  AlbumItemView currentAlbum;
  Context context;
  ContentResolver resolver;
  String currentAlbumTitle = "";
  /**
   * The single header whose albums are currently spliced into items, or null.
   */
  private AlbumHeaderView expandedHeader;
  /**
   * Row views in display order; the positions used by getView, indexOf and positionInAlbum refer
   * to this list.
   */
  ArrayList items = new ArrayList();
  private ClickDetector dragHelper;
  /**
   * Headers keyed by the title registered in addAlbumHeader; a repeated title replaces the earlier
   * entry.
   */
  private HashMap headersByTitle = new HashMap();
  SelectionListener listener;
  /**
   * Id of the track shown as playing; it stays -1 until setPlayingId is called.
   */
  private int playingId = -1;
  private String query;
  private MediaQueryTask searchTask;
  /**
   * Columns read on header expansion by name through getColumnIndex, so their order here does not
   * matter.
   */
  final String[] TRACK_COLUMNS = { "_id", "album_id", "album", "artist", "title", "duration", "track", "_data" };

  static
  {
    artistColumns = new String[] { "artist", "number_of_albums", "number_of_tracks", "artist_key" };
  }

  public TrackListAdapter(Context paramContext)
  {
    this.resolver = paramContext.getContentResolver();
    this.context = paramContext;
    // One worker thread, so search tasks run one at a time in the order they were submitted. Every
    // new adapter replaces the shared static executor; the old one ends after its queued tasks.
    if (executor != null)
      ((ThreadPoolExecutor) executor).shutdown();
    executor = new ThreadPoolExecutor(1, 1, 5L, TimeUnit.MINUTES, new LinkedBlockingQueue());
    // Touches reach the detector through onItemTouch, and its tap callbacks reach the listener
    // through AdapterClickListener.
    this.dragHelper = new ClickDetector(new AdapterClickListener(this));
  }

  public final int getCount()
  {
    return this.items.size();
  }

  public final Object getItem(int paramInt)
  {
    // getItem and getItemId both return the position; the row data lives in the views themselves.
    return Integer.valueOf(paramInt);
  }

  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  public final int getItemViewType(int paramInt)
  {
    // -1 is the ignore-view-type value, so the list does not recycle these rows.
    return -1;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // Returns the stored row and ignores convertView, so each position always shows the same view
    // instance.
    return (View)this.items.get(paramInt);
  }

  public final boolean isEnabled(int paramInt)
  {
    // No row is enabled, so the list's own click handling never fires; clicks come only from the
    // ClickDetector.
    return false;
  }

  /**
   * Expands the artist's header, which collapses any other one and notifies, then returns the
   * requested album's position in items. A null artist returns -1 without changing the list.
   */
  public final int scrollToTrack(String artist, String album)
  {
    AlbumHeaderView localAlbumHeaderView;
    int i;
    if (artist != null)
    {
      localAlbumHeaderView = (AlbumHeaderView)this.headersByTitle.get(artist);
      setHeaderExpanded(localAlbumHeaderView, true, true);
      i = positionInAlbum(artist, album);
    }
    else
      i = -1;
    return i;
  }

  public final PlaylistHeader addAlbumGroup(ArrayList paramArrayList, String paramString)
  {
    // The new header starts expanded and is appended to the caller's list, not to items.
    PlaylistHeader localPlaylistHeader = new PlaylistHeader(this.context);
    localPlaylistHeader.setName(paramString);
    localPlaylistHeader.setExpanded(true);
    paramArrayList.add(localPlaylistHeader);
    return localPlaylistHeader;
  }

  public final boolean areAllItemsEnabled()
  {
    return false;
  }

  public final void clearQuery()
  {
    this.query = null;
  }

  /**
   * Walks each row: headers and albums search their nested tracks, and flat track rows compare
   * their own id. The old playing track is cleared before the new one is set, so passing the
   * current id leaves it playing. playingId is stored last because the loop still reads the old
   * value.
   */
  final void setPlayingId(int trackId)
  {
    Iterator localIterator = this.items.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
      {
        this.playingId = trackId;
        return;
      }
      SelectItemView localSelectItemView = (SelectItemView)localIterator.next();
      if (AlbumHeaderView.class.isInstance(localSelectItemView))
      {
        AlbumHeaderView localAlbumHeaderView = (AlbumHeaderView)localSelectItemView;
        TrackItemView localTrackItemView1 = localAlbumHeaderView.findTrack(this.playingId);
        if (localTrackItemView1 != null)
          localTrackItemView1.setPlaying(false);
        TrackItemView localTrackItemView2 = localAlbumHeaderView.findTrack(trackId);
        if (localTrackItemView2 != null)
          localTrackItemView2.setPlaying(true);
      }
      else
      {
        if (AlbumItemView.class.isInstance(localSelectItemView))
        {
          AlbumItemView localAlbumItemView = (AlbumItemView)localSelectItemView;
          TrackItemView localTrackItemView3 = localAlbumItemView.findTrackById(this.playingId);
          if (localTrackItemView3 != null)
            localTrackItemView3.setPlaying(false);
          TrackItemView localTrackItemView4 = localAlbumItemView.findTrackById(trackId);
          if (localTrackItemView4 != null)
            localTrackItemView4.setPlaying(true);
          continue;
        }
        if (TrackListItemView.class.isInstance(localSelectItemView))
        {
          TrackListItemView localTrackListItemView = (TrackListItemView)localSelectItemView;
          if (localTrackListItemView.getId() == this.playingId)
            localTrackListItemView.setPlaying(false);
          if (localTrackListItemView.getId() == trackId)
            localTrackListItemView.setPlaying(true);
        }
      }
    }
  }

  public final void setHeaderExpanded(AlbumHeaderView header, boolean expanded, boolean notify)
  {
    // Nothing happens unless the state actually changes. notify controls whether the list
    // is notified.
    if (expanded != header.isExpanded())
    {
      header.setExpanded(expanded);
      // When expanding, the previously expanded header is collapsed with notify false, so the
      // single notify at the end covers both changes.
      if (expanded)
      {
        // only one header stays expanded
        if (this.expandedHeader != null)
          setHeaderExpanded(this.expandedHeader, false, false);
        // the albums of a header are queried on first expansion
        if (!header.isLoaded())
        {
          int i = 0;
          // Builds a comma-separated id list for the IN clause. Example: ids {12, 40, 7} give
          // "album_id IN (12,40,7)". The sort order groups rows by album, then by track number.
          int[] albumIds = ArtistAlbumIndex.getAlbumIds(header.getTitle());
          StringBuilder localStringBuilder = new StringBuilder();
          if (albumIds.length > 0)
          {
            localStringBuilder.append(albumIds[0]);
            i = 1;
            while (i < albumIds.length)
            {
              localStringBuilder.append(",").append(albumIds[i]);
              i++;
            }
          }
          String albumIdList = localStringBuilder.toString();
          String selection = "album_id IN (" + albumIdList + ")";
          String sortOrder = "album, track";
          // The query and the row building below run on the calling thread.
          Cursor localCursor = this.resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS, selection, null, sortOrder);
          if (localCursor.moveToFirst())
            do
            {
              TrackInfo localTrackInfo = new TrackInfo();
              localTrackInfo.title = localCursor.getString(localCursor.getColumnIndex("title"));
              localTrackInfo.artist = localCursor.getString(localCursor.getColumnIndex("artist"));
              localTrackInfo.path = localCursor.getString(localCursor.getColumnIndex("_data"));
              localTrackInfo.id = localCursor.getInt(localCursor.getColumnIndex("_id"));
              localTrackInfo.albumId = localCursor.getInt(localCursor.getColumnIndex("album_id"));
              localTrackInfo.duration = localCursor.getInt(localCursor.getColumnIndex("duration"));
              String albumTitle = localCursor.getString(localCursor.getColumnIndex("album"));
              int trackNum = localCursor.getInt(localCursor.getColumnIndex("track"));
              // A new header resets the album grouping, so tracks are never appended to an album
              // left over from an earlier header.
              if (this.currentHeader != header)
              {
                this.currentHeader = header;
                this.currentAlbum = null;
                this.currentAlbumTitle = "";
              }
              // Because rows arrive sorted by album, a change of title starts a new AlbumItemView.
              // A null title means the track is not grouped and goes straight into items.
              if ((albumTitle == null) || (this.currentAlbumTitle.compareTo(albumTitle) != 0))
              {
                if (albumTitle != null)
                {
                  this.currentAlbumTitle = albumTitle;
                  this.currentAlbum = new AlbumItemView(this.context);
                  this.currentAlbum.setAlbumTitle(albumTitle);
                  this.currentAlbum.setAlbumId(localTrackInfo.albumId);
                  this.currentAlbum.setClickable(false);
                  this.currentAlbum.setTouchListener(this);
                  header.addAlbum(this.currentAlbum);
                }
                else
                  this.currentAlbum = null;
              }
              TrackItemView localTrackItemView = new TrackItemView(this.context);
              localTrackItemView.setTrack(localTrackInfo);
              localTrackItemView.setTrackNum(trackNum);
              localTrackItemView.setPlaying(this.playingId == localTrackInfo.id);
              localTrackItemView.setClickable(false);
              localTrackItemView.setTouchListener(this);
              // Tracks whose artist text contains the header title stay fully opaque; the rest are
              // dimmed.
              localTrackItemView.setHighlighted(localTrackInfo.artist.contains(header.getTitle()));
              if (this.currentAlbum != null)
                this.currentAlbum.addTrack(localTrackItemView);
              else
                this.items.add(localTrackItemView);
            }while (localCursor.moveToNext());
          localCursor.close();
          // Marks the header as loaded, so later expansions reuse the cached album rows without a
          // new query.
          header.setLoaded(true);
        }
        // Album rows go directly after the header in their stored order. Example: a header at
        // index 4 with three albums puts them at 5, 6 and 7.
        int position = 1 + this.items.indexOf(header);
        Iterator localIterator = header.getAlbumItems().iterator();
        while (localIterator.hasNext())
        {
          this.items.add(position, localIterator.next());
          position++;
        }
        this.expandedHeader = header;
      }
      else
      {
        // Collapsing deselects the header and all its albums and tracks before their rows are
        // removed.
        header.setItemSelected(false);
        if (this.expandedHeader == header)
          this.expandedHeader = null;
        // Removes one row after the header for each album it owns, which relies on those rows
        // being exactly the ones inserted on expansion.
        int headerIndex = this.items.indexOf(header);
        Iterator localIterator = header.getAlbumItems().iterator();
        while (localIterator.hasNext())
        {
          localIterator.next();
          this.items.remove(headerIndex + 1);
        }
      }
      if (notify)
        notifyDataSetChanged();
    }
  }

  /**
   * Touches are dropped entirely when no SelectionListener is set. Otherwise the listener sees the
   * raw touch first, and the ClickDetector then decides whether it completes a tap.
   */
  public final void onItemTouch(SelectItemView paramSelectItemView, boolean paramBoolean, MotionEvent paramMotionEvent)
  {
    if (this.listener != null)
    {
      this.listener.onItemTouch(paramSelectItemView, paramBoolean, paramMotionEvent);
      this.dragHelper.onTouch(paramSelectItemView, paramMotionEvent);
    }
  }

  public final void setSelectionListener(SelectionListener paramSelectionListener)
  {
    this.listener = paramSelectionListener;
  }

  public final void setQuery(String paramString, boolean paramBoolean)
  {
    // A null query counts as the empty string; resending the current query does nothing, while the
    // first call after clearQuery always runs.
    if (paramString == null)
      paramString = "";
    if ((this.query == null) || (paramString.compareTo(this.query) != 0))
    {
      this.query = paramString;
      if (this.searchTask != null)
        this.searchTask.cancel(false);
      // Queries shorter than two characters are flagged to the task: "a" gives true and "ab" gives
      // false.
      boolean shortQuery = (paramString == null ? 0 : paramString.length()) < 2;
      this.searchTask = new MediaQueryTask(this, paramString, shortQuery);
      // The previous task has already been cancelled without interrupting it. True runs the new
      // task on the shared executor; false clears the list and refills it on the calling thread
      // from queryTracks.
      if (paramBoolean)
      {
        this.searchTask.executeOnExecutor(executor, new String[] { "" });
      }
      else
      {
        clear();
        this.items = this.searchTask.queryTracks();
        notifyDataSetChanged();
      }
    }
  }

  /**
   * Wraps one track in a flat TrackListItemView with its cover and appends it to the given list,
   * marked as playing when it matches playingId.
   */
  public final void addTrack(ArrayList paramArrayList, TrackInfo paramTrackInfo, int trackNum)
  {
    TrackListItemView localTrackListItemView = new TrackListItemView(this.context);
    localTrackListItemView.setTrack(paramTrackInfo);
    localTrackListItemView.setTrackNum(trackNum);
    localTrackListItemView.setPlaying(this.playingId == paramTrackInfo.id);
    localTrackListItemView.setClickable(false);
    localTrackListItemView.setTouchListener(this);
    paramArrayList.add(localTrackListItemView);
  }

  /**
   * Tracks must arrive grouped by album title. currentAlbum carries over between calls until
   * clear() or the next search resets it.
   */
  public final void addAlbumTrack(ArrayList paramArrayList, TrackInfo paramTrackInfo, String albumTitle, int trackNum)
  {
    // A null title ends grouping, so the track becomes a flat row. The same title keeps appending
    // to currentAlbum, and a new title closes the previous album.
    if ((albumTitle == null) || (this.currentAlbumTitle.compareTo(albumTitle) != 0))
    {
      if (albumTitle != null)
      {
        this.currentAlbumTitle = albumTitle;
        // an album with fewer than three tracks is replaced by its single tracks
        if ((this.currentAlbum != null) && (this.currentAlbum.getNumTracks() < 3))
        {
          // Example: a finished album holding two tracks is removed, and its two tracks are
          // re-added as flat rows numbered 0 at the end of the list, just before the new album
          // row.
          paramArrayList.remove(this.currentAlbum);
          for (int j = 0; j < this.currentAlbum.getNumTracks(); j++)
          {
            TrackInfo localTrackInfo = this.currentAlbum.getTrackAt(j).getTrack();
            this.currentAlbum.getAlbumTitle();
            addTrack(paramArrayList, localTrackInfo, 0);
          }
        }
        this.currentAlbum = new AlbumItemView(this.context);
        this.currentAlbum.setAlbumTitle(albumTitle);
        this.currentAlbum.setAlbumId(paramTrackInfo.albumId);
        this.currentAlbum.setClickable(false);
        this.currentAlbum.setTouchListener(this);
        // Albums built here are flagged as references, unlike the ones built when a header
        // expands.
        this.currentAlbum.setIsReference(true);
        paramArrayList.add(this.currentAlbum);
      }
      else
        this.currentAlbum = null;
    }
    TrackItemView localTrackItemView = new TrackItemView(this.context);
    localTrackItemView.setTrack(paramTrackInfo);
    localTrackItemView.setTrackNum(trackNum);
    localTrackItemView.setPlaying(this.playingId == paramTrackInfo.id);
    localTrackItemView.setClickable(false);
    localTrackItemView.setTouchListener(this);
    if (this.currentAlbum != null)
      this.currentAlbum.addTrack(localTrackItemView);
    else
      paramArrayList.add(localTrackItemView);
  }

  /**
   * The header's counts are rendered by setCounts, and it is registered by title so that
   * scrollToTrack and positionInAlbum can find it.
   */
  public final void addAlbumHeader(ArrayList paramArrayList, String title, int numAlbums, int numTracks)
  {
    AlbumHeaderView localAlbumHeaderView = new AlbumHeaderView(this.context);
    localAlbumHeaderView.setTitle(title);
    localAlbumHeaderView.setCounts(numAlbums, numTracks);
    this.headersByTitle.put(title, localAlbumHeaderView);
    localAlbumHeaderView.setClickable(false);
    localAlbumHeaderView.setTouchListener(this);
    paramArrayList.add(localAlbumHeaderView);
  }

  /**
   * Starts at the header's index in items and walks its albums in order until a title matches.
   * Example: with the header at 10, matching the third album skips two and returns 13, while a
   * null album returns 10, the header's own position.
   */
  public final int positionInAlbum(String artist, String album)
  {
    AlbumHeaderView localAlbumHeaderView = (AlbumHeaderView)this.headersByTitle.get(artist);
    int position = this.items.indexOf(localAlbumHeaderView);
    if (album != null)
    {
      int firstAlbum = 1;
      Iterator localIterator = localAlbumHeaderView.getAlbumItems().iterator();
      // the first skipped album advances the position by two
      while (localIterator.hasNext() && album.compareTo(((AlbumItemView)localIterator.next()).getAlbumTitle()) != 0)
      {
        if (firstAlbum != 0)
        {
          firstAlbum = 0;
          position++;
        }
        position++;
      }
    }
    return position;
  }

  /**
   * The grouping state is reset so the next addAlbumTrack call starts a new album, and the
   * rebuilt list starts with no expanded header.
   */
  public final void clear()
  {
    this.items.clear();
    notifyDataSetChanged();
    this.currentAlbumTitle = "";
    this.currentAlbum = null;
    this.currentHeader = null;
    this.expandedHeader = null;
  }

  /**
   * Menu taps from rows reach the SelectionListener unchanged, and are dropped when none is set.
   */
  public final void onItemMenu(SelectItemView paramSelectItemView)
  {
    if (this.listener != null)
      this.listener.onItemMenu(paramSelectItemView);
  }
}
