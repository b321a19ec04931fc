/*
 * A row shown while tracks are dragged, displaying a title, an artist and an album cover. A
 * one-track playlist shows that track's details. A larger one shows the track count with the first
 * track's artist and cover. The drag handle's selected state is driven only through setDragged.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivirex.controls.AlbumCover;
import com.brivirex.engine.Playlist;
import com.brivirex.engine.TrackInfo;

public final class DragTrackView extends FrameLayout {

	private TextView titleView;
	private AlbumCover coverView;
	private TextView artistView;

	public DragTrackView(Context paramContext) {
		super(paramContext);
		LayoutInflater.from(paramContext).inflate(Layout.track_drag_item, this, true);
        this.titleView = ((TextView)this.findViewById(Id.Title));
        this.coverView = ((AlbumCover)this.findViewById(Id.Cover));
        this.artistView = ((TextView)this.findViewById(Id.Artist));
	}

    public final void setCoverIcon(int resId)
    {
        this.coverView.setIcon(resId);

    }

    public final void setDragged(boolean b)
    {
        findViewById(Id.DragHandle).setSelected(b);
    }

    public final void setPlaylist(Playlist paramPlaylist)
    {
        // Example: a playlist of 4 tracks shows "4 Tracks" with the first track's artist and
        // cover, while a single track shows its own title through setTrack.
        if (paramPlaylist.tracks.size() == 1)
        {
            setTrack(paramPlaylist.getFirstTrack());
            return;
        }
        this.titleView.setText(String.valueOf(paramPlaylist.tracks.size()) + " Tracks");
        this.artistView.setText(paramPlaylist.getFirstTrack().artist);
        this.coverView.setAlbumCover(paramPlaylist.getFirstTrack().albumId);
    }

    /**
     * Overridden with an empty body, so selecting this view as a whole changes nothing; setDragged
     * targets the handle instead.
     */
    public final void setSelected(boolean paramBoolean)
    {
    }

    public final void setTrack(TrackInfo paramTrackInfo)
    {
        this.titleView.setText(paramTrackInfo.title);
        this.artistView.setText(paramTrackInfo.artist);
        this.coverView.setAlbumCover(paramTrackInfo.albumId);
    }
}
