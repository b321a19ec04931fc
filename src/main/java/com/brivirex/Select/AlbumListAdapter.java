/*
 * Builds the album browser rows from the media store's album table, in two kinds: a letter
 * separator row, then one group row that holds every album whose title starts with that letter.
 * Each row is a view object kept in items, and getView hands that same object back. Touches on
 * albums go to the outside listener and to a click detector. selectEntry keeps exactly one
 * highlighted album, findEntry searches the groups by name, and getEntries exposes the search
 * index filled while loading.
 */
package com.brivirex.Select;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivirex.controls.SearchOverlay;
import com.brivirex.utils.ClickDetector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AlbumListAdapter extends BaseAdapter implements ItemTouchListener, EntryStore
{
  /**
   * Columns requested from the album table; loadAlbums reads each one by name, so the order here
   * does not matter.
   */
  private static final String[] ALBUM_PROJECTION = { "_id", "album", "artist", "album_key" };
  private SelectableItemView selectedView;
  private AlbumGroup currentSection;
  private Context context;
  /**
   * Filled through SearchOverlay.addToIndex with each loaded album title, and handed out unchanged
   * by getEntries.
   */
  private TreeMap sectionIndex = new TreeMap();
  /**
   * Upper-cased initial of the most recent separator; it starts as the NUL char so the first album
   * opens a separator.
   */
  private char lastLetter = '\000';
  /**
   * Holds ArtistSeparatorItem and AlbumGroup views mixed, in display order; the list positions
   * used everywhere are indexes into it.
   */
  private ArrayList items = new ArrayList();
  private ClickDetector touchHelper;
  AlbumItemListener listener;

  public AlbumListAdapter(Context context)
  {
    this.context = context;
    this.touchHelper = new ClickDetector(new AlbumClickListener(this), false);
  }

  @Override
  public final int getCount()
  {
    return this.items.size();
  }

  @Override
  public final Object getItem(int i)
  {
    // Returns the position itself, not the row view.
    return i;
  }

  @Override
  public final long getItemId(int i)
  {
    return i;
  }

  @Override
  public final View getView(int i, View view, ViewGroup viewGroup)
  {
    // convertView is ignored; every position always shows its own stored view.
    return (View)this.items.get(i);
  }

  @Override
  public final int indexOf(String paramString)
  {
    // Linear scan that counts every row, group rows included, and matches only separator labels
    // exactly; for example with rows [A, group, B, group], "B" gives 2 and a missing letter gives
    // -1.
    Iterator localIterator = this.items.iterator();
    int i = 0;

    while (localIterator.hasNext())
    {
      TouchableItem localTouchableItem = (TouchableItem)localIterator.next();
      if (ArtistSeparatorItem.class.isInstance(localTouchableItem)
          && paramString.compareTo(((ArtistSeparatorItem)localTouchableItem).label) == 0)
        return i;
      ++i;
    }

    return -1;
  }

  @Override
  public final void onItemTouch(TouchableItem item, boolean doubleTapped, MotionEvent event)
  {
    // With no listener set, touches are dropped and the click detector is not fed either.
    if (this.listener != null)
    {
      this.listener.onItemTouch(item, doubleTapped, event);
      this.touchHelper.onTouch(item, event);
    }
  }

  @Override
  public final void selectEntry(SelectableItemView selectableItemView)
  {
    // The old row is unhighlighted first; passing null just clears the selection.
    if (this.selectedView != null)
      this.selectedView.setItemSelected(false);

    this.selectedView = selectableItemView;

    if (this.selectedView != null)
      this.selectedView.setItemSelected(true);
  }

  @Override
  public final SelectableItemView findEntry(String name, int[] positionOut, int[] topOut)
  {
    // Returns the first album found with this name; positionOut receives the list index of its
    // group row, and topOut receives the album's top offset inside that group. Either array may be
    // null.
    Iterator localIterator = this.items.iterator();
    int i = 0;

    while (localIterator.hasNext())
    {
      TouchableItem localTouchableItem = (TouchableItem)localIterator.next();
      if (AlbumGroup.class.isInstance(localTouchableItem))
      {
        AlbumItem localAlbumItem = ((AlbumGroup)localTouchableItem).findAlbum(name);
        if (localAlbumItem != null)
        {
          if (positionOut != null)
            positionOut[0] = i;
          if (topOut != null)
            topOut[0] = localAlbumItem.getTop();

          return localAlbumItem;
        }
      }
      ++i;
    }

    return null;
  }

  public final void loadAlbums()
  {
    Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    // Sorting by title without case puts albums with the same initial next to each other, which
    // the one-group-per-letter logic depends on.
    Cursor cursor = this.context.getContentResolver().query(uri, ALBUM_PROJECTION, null, null, "album COLLATE NOCASE");
    if (cursor.moveToFirst())
      do
      {
        String album = cursor.getString(cursor.getColumnIndex("album"));
        String artist = cursor.getString(cursor.getColumnIndex("artist"));
        String albumKey = cursor.getString(cursor.getColumnIndex("album_key"));
        int albumId = cursor.getInt(cursor.getColumnIndex("_id"));
        // Rows missing album, artist or key, or with an empty album name, are skipped; in a
        // do-while, continue still moves on to the next row.
        if ((album == null) || album.isEmpty() || (artist == null) || (albumKey == null))
          continue;
        // A separator row starts each new initial letter
        char c = album.toUpperCase().charAt(0);
        // Example: "abbey", "Aja", "Blue" give separator A, a group holding abbey and Aja, then
        // separator B and a group holding Blue.
        if (c != this.lastLetter)
        {
          this.lastLetter = c;
          ArtistSeparatorItem separator = new ArtistSeparatorItem(this.context);
          separator.setLabel(String.valueOf(c));
          this.items.add(separator);
          // Cleared so the next album creates a fresh group under the new separator.
          this.currentSection = null;
        }

        AlbumItem albumItem = new AlbumItem(this.context);
        albumItem.key = albumKey;
        albumItem.setTitle(album);
        albumItem.setArtist(artist);
        albumItem.setAlbumId(albumId);
        albumItem.setTouchListener(this);

        if (this.currentSection == null)
        {
          this.currentSection = new AlbumGroup(this.context);
          this.items.add(this.currentSection);
        }
        this.currentSection.addAlbum(albumItem);
        SearchOverlay.addToIndex(album, this.sectionIndex);

        // The adapter is notified after each added album, so the list updates while loading.
        this.notifyDataSetChanged();
      }
      while (cursor.moveToNext());

    cursor.close();
  }

  public final void setListener(AlbumItemListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final SortedMap getEntries()
  {
    return this.sectionIndex;
  }
}
