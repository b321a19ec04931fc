/*
 * A playlist row view inflated from a layout that shows the title, artist and cover of a
 * TrackInfo, and carries the item id assigned by PlaylistAdapter. Playing is shown through the
 * activated state of the Item child plus text colours. Dragging is shown through the selected
 * state of the drag handle. The track getters read through the stored track, so setTrack must be
 * called before them.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewParent;
import android.widget.TextView;

import com.brivirex.controls.AlbumCover;
import com.brivirex.engine.TrackInfo;

public class PlaylistItemView extends SelectableItemView
{
  private AlbumCover coverView;
  private TextView artistView;
  private int itemId;
  private TextView titleView;
  private TrackInfo track;

  public PlaylistItemView(Context context)
  {
    super(context);
    LayoutInflater.from(context).inflate(Layout.playlist_item, this, true);
    this.titleView = (TextView)this.findViewById(Id.Title);
    this.coverView = (AlbumCover)this.findViewById(Id.Cover);
    this.artistView = (TextView)this.findViewById(Id.Artist);
  }

  public final boolean isActive()
  {
    // Reports the activated state that setPlaying sets.
    return this.findViewById(Id.Item).isActivated();
  }

  public String getArtist()
  {
    return this.track.artist;
  }

  public String getData()
  {
    return this.track.path;
  }

  public int getItemId()
  {
    return this.itemId;
  }

  public String getTitle()
  {
    return this.track.title;
  }

  public TrackInfo getTrack()
  {
    return this.track;
  }

  public int getTrackId()
  {
    return this.track.id;
  }

  public void setCoverIcon(int i)
  {
    this.coverView.setIcon(i);
  }

  public void setDragged(boolean dragged)
  {
    this.findViewById(Id.DragHandle).setSelected(dragged);
  }

  public void setItemId(int itemId)
  {
    this.itemId = itemId;
  }

  @Override
  public void setItemSelected(boolean selected)
  {
    // Only a real change is applied, and the parent is then asked to lay out again.
    if (this.isItemSelected() != selected)
    {
      super.setItemSelected(selected);
      ViewParent viewParent = this.getParent();
      if (viewParent != null)
        viewParent.requestLayout();
    }
  }

  public void setPlaying(boolean activated)
  {
    // Activating the item also changes the drag handle's selected state, so it is restored
    boolean dragged = this.findViewById(Id.DragHandle).isSelected();
    this.findViewById(Id.Item).setActivated(activated);
    this.findViewById(Id.DragHandle).setSelected(dragged);
    // The playing row uses -1 (opaque white in ARGB) for title and artist, other rows the other
    // value; the second line writes the same choice with the test inverted.
    this.titleView.setTextColor(activated ? -1 : -4144960);

    this.artistView.setTextColor(!activated ? -4144960 : -1);
  }

  public void setTrack(TrackInfo trackInfo)
  {
    this.track = trackInfo;
    this.titleView.setText(this.track.title);
    this.artistView.setText(this.track.artist);
    this.coverView.setAlbumCover(this.track.albumId);
  }
}
