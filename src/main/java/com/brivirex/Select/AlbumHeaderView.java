/*
 * A header row that owns the AlbumItemView rows collected under it through addAlbum; its title is
 * the key the adapter uses for artist lookups. The adapter reads isLoaded and isExpanded to decide
 * whether to query tracks and whether to splice getAlbumItems into its list. This view only keeps
 * those flags and updates its title, highlight and shadow to match. Selection passes down to every
 * album it holds, and the menu button reports to the touch listener through onItemMenu.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class AlbumHeaderView extends SelectItemView
  implements View.OnClickListener
{
  private ArrayList albumItems = new ArrayList();
  private boolean expanded = false;
  private boolean loaded = false;
  private TextView titleView;

  public AlbumHeaderView(Context paramContext)
  {
    super(paramContext);
    LayoutInflater.from(paramContext).inflate(Layout.track_item_header, this, true);
    this.titleView = ((TextView)findViewById(Id.Title));
    findViewById(Id.Menu).setOnClickListener(this);
  }

  private void updateSelection()
  {
    // The highlight shows while the header is either selected or expanded, so an expanded header
    // stays lit even when it is not selected.
    boolean bool = isItemSelected() | this.expanded;
    this.titleView.setSelected(bool);
    findViewById(Id.Header).setSelected(bool);
  }

  /**
   * Searches each album in the order it was added and returns the first track whose id matches.
   * Returns null when nothing matches or no albums were added.
   */
  public final TrackItemView findTrack(int paramInt)
  {
    Iterator localIterator = this.albumItems.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return null;
      AlbumItemView localAlbumItemView = (AlbumItemView)localIterator.next();
      TrackItemView localTrackItemView = localAlbumItemView.findTrackById(paramInt);
      if (localTrackItemView != null)
        return localTrackItemView;
    }
  }

  public final void setCounts(int albums, int songs)
  {
	  // Example: setCounts(2, 5) gives "|  2 Albums  |  5 Tracks" and setCounts(3, 1) gives "|  1
	  // Track". A song count of zero or less leaves the text empty.
	  String str = "";
	  // the album count is only shown when there is more than one track
	  if (songs > 1)
	  {
		  if (albums == 1)
			  str = "|  1 Album  ";
		  else if (albums > 1)
			  str = "|  " + String.valueOf(albums) + " Albums  ";
	  }
	  TextView localTextView;
	  if (songs == 1)
		  str = str + "|  1 Track";
	  else if (songs > 1)
		  str = str + "|  " + String.valueOf(songs) + " Tracks";
	  localTextView = (TextView)findViewById(Id.Info);
	  localTextView.setText(str);
  }

  public final void addAlbum(AlbumItemView paramAlbumItemView)
  {
    this.albumItems.add(paramAlbumItemView);
  }

  public final boolean isExpanded()
  {
    return this.expanded;
  }

  public final boolean isLoaded()
  {
    return this.loaded;
  }

  public ArrayList getAlbumItems()
  {
    return this.albumItems;
  }

  public String getTitle()
  {
    return this.titleView.getText().toString();
  }

  public void onClick(View paramView)
  {
    // With no touch listener set, the menu tap is dropped.
    if (this.touchListener != null)
      this.touchListener.onItemMenu(this);
  }

  public void setExpanded(boolean paramBoolean)
  {
    if (paramBoolean != this.expanded)
    {
      this.expanded = paramBoolean;
      updateSelection();
      View localView = findViewById(Id.Shadow);
      // The shadow is hidden while expanded and shown otherwise.
      localView.setVisibility(paramBoolean ? View.GONE : View.VISIBLE);
    }
  }

  public void setItemSelected(boolean paramBoolean)
  {
    // Each album, and through it each of its tracks, is updated first. The header's own flag is
    // then set before updateSelection, so the highlight reflects the new value.
    Iterator localIterator = this.albumItems.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
      {
        super.setItemSelected(paramBoolean);
        updateSelection();
        return;
      }
      ((AlbumItemView)localIterator.next()).setItemSelected(paramBoolean);
    }
  }

  public void setLoaded(boolean paramBoolean)
  {
    this.loaded = paramBoolean;
  }

  public void setTitle(String paramString)
  {
    this.titleView.setText(paramString);
  }
}
