package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.brivirex.controls.AlbumCover;
import com.brivirex.engine.TrackInfo;

/**
 * Implementation of a {@link TrackItemView} shown below an expanded playlist header
 * 
 */
public class TrackItem extends TrackItemView {

    private boolean movable;

    /**
     * Constructor for a track item
     * 
     * @param context Context to use
     * @param dateAdded Extra info text to show, null for none
     */
    public TrackItem(Context context, String dateAdded) {
        // Fields are assigned from whichever layout was inflated; both layouts must contain these
        // ids.
        super(context, false);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(dateAdded == null ? Layout.track_item_list : Layout.track_item_list_extra,
                this, true);
        titleView = (TextView) findViewById(Id.Title);
        artistView = (TextView) findViewById(Id.Artist);
        durationView = (TextView) findViewById(Id.Duration);
        trackNumView = (TextView) findViewById(Id.TrackNum);
        // ExtraInfo is only looked up for the extra layout, which is the only one expected to
        // contain it.
        if (dateAdded != null) {
            TextView extraInfoView = (TextView) findViewById(Id.ExtraInfo);
            extraInfoView.setText(dateAdded);
        }
        // Defaults to movable; the adapter then sets it from the header's isMovable.
        movable = true;
    }

    /**
     * @return True if the track can be moved around
     */
    public final boolean isMovable() {
        return movable;
    }

    /**
     * Set whether or not this item can be moved
     * 
     * @param movable True if the track item can be moved, false if it can't
     */
    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * Set the track information. This will update all views that correspond to the track, i.e.
     * artist, title, album cover, etc.
     * 
     * @param track Track information
     */
    @Override
    public void setTrack(TrackInfo track) {
        // formatDuration reads the track stored here, so the assignment must come before that
        // call.
        this.track = track;
        titleView.setText(this.track.title);
        artistView.setText(this.track.artist);
        AlbumCover coverView = (AlbumCover) findViewById(Id.Cover);
        // The cover is looked up by album id, so tracks on the same album share a cover.
        coverView.setAlbumCover(this.track.albumId);
        formatDuration();
    }
}
