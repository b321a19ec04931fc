/*
 * A flat track row that adds an album cover to TrackItemView. It calls the parent's no-layout
 * constructor, inflates its own layout, and binds the inherited text fields plus the cover.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.brivirex.controls.AlbumCover;
import com.brivirex.engine.TrackInfo;

public class TrackListItemView extends TrackItemView
{
    private AlbumCover coverView;

    public TrackListItemView(Context paramContext)
    {
        super(paramContext, false);
        LayoutInflater.from(paramContext).inflate(Layout.track_item_list, this, true);
        this.titleView = ((TextView)findViewById(Id.Title));
        this.artistView = ((TextView)findViewById(Id.Artist));
        this.durationView = ((TextView)findViewById(Id.Duration));
        this.trackNumView = ((TextView)findViewById(Id.TrackNum));
        this.coverView = ((AlbumCover)findViewById(Id.Cover));
    }

    /**
     * Same binding as the parent plus loading the album cover; the track number is still left to
     * setTrackNum.
     */
    public void setTrack(TrackInfo paramTrackInfo)
    {
        this.track = paramTrackInfo;
        this.titleView.setText(this.track.title);
        this.artistView.setText(this.track.artist);
        this.coverView.setAlbumCover(this.track.albumId);
        formatDuration();
    }
}
