/*
 * A row for one album: a cover image, a title, and a vertical layout holding the TrackItemView
 * children added through addTrack. Lookups by index or id read those children directly, so their
 * order is the order in which tracks were added. Touches are reported only when they land on the
 * cover, and selection is pushed down to every track row. The adapter's addAlbumTrack path marks
 * albums with setIsReference(true), while albums built on header expansion keep false.
 */
package com.brivirex.Select;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirex.controls.AlbumCover;

public class AlbumItemView extends SelectItemView
{
    private int albumId;
    private AlbumCover coverView;
    private boolean reference = false;
    private TextView titleView;
    private LinearLayout tracksLayout;
    /**
     * Scratch objects reused by every touch event to hold the cover's screen rectangle, instead of
     * allocating new ones per event.
     */
    private Rect bounds = new Rect();
    private int[] location = new int[2];

    public AlbumItemView(Context paramContext)
    {
        super(paramContext);
        LayoutInflater.from(paramContext).inflate(Layout.track_album_item, this, true);
        this.titleView = ((TextView)findViewById(Id.AlbumTitle));
        this.coverView = ((AlbumCover)findViewById(Id.Image));
        this.tracksLayout = ((LinearLayout)findViewById(Id.Tracks));
    }

    public final TrackItemView getTrackAt(int paramInt)
    {
        // Casts without checking, so the layout must hold only TrackItemView children. An index
        // past the end yields null from getChildAt.
        return (TrackItemView)this.tracksLayout.getChildAt(paramInt);
    }

    public final void addTrack(TrackItemView paramTrackItemView)
    {
        this.tracksLayout.addView(paramTrackItemView);
    }

    public final TrackItemView findTrackById(int id)
    {
        // Linear scan comparing TrackItemView.getId, which returns the track's id rather than the
        // view id. Returns null when no row matches.
        int numTracks = getNumTracks();
        for (int i = 0; (i < numTracks); i++)
        {
            TrackItemView localTrackItemView = (TrackItemView)this.tracksLayout.getChildAt(i);
            if (localTrackItemView.getId() == id)
                return localTrackItemView;
        }
        return null;
    }

    public final boolean isReference()
    {
        return this.reference;
    }

    public int getAlbumId()
    {
        return this.albumId;
    }

    public String getAlbumTitle()
    {
        return this.titleView.getText().toString();
    }

    public int getNumTracks()
    {
        return this.tracksLayout.getChildCount();
    }

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        // Without a listener the event is left unhandled, so the parent can process it.
        if (this.touchListener == null)
        	return false;

        switch (paramMotionEvent.getAction())
        {
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_UP:
    	// Raw coordinates are screen-relative, so the cover's bounds come from getLocationOnScreen
    	// to compare in the same space. Example: a cover at (40, 300) sized 96x96 spans x 40 to
    	// 135 and y 300 to 395, so a raw touch at (100, 350) is reported.
    	View localView = this.coverView;
        int x = (int)paramMotionEvent.getRawX();
        int y = (int)paramMotionEvent.getRawY();
        localView.getLocationOnScreen(location);
        this.bounds.set(location[0],location[1],location[0] + localView.getWidth(), location[1] + localView.getHeight());
        // only touches on the cover are passed to the listener
        if (this.bounds.contains(x, y))
        {
            // Passes true for ACTION_DOWN and false for ACTION_UP, the same flag SelectItemView
            // uses.
            this.touchListener.onItemTouch(this, paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN, paramMotionEvent);
            return true;
        }
        return false;
    // Moves and cancels are never forwarded and are left unconsumed, unlike in SelectItemView,
    // which consumes them.
    default:
        return false;
        }
	}

    public void setAlbumId(int paramInt)
    {
        this.albumId = paramInt;
        // Setting the id also loads the cover image for that album.
        this.coverView.setAlbumCover(paramInt);
    }

    public void setAlbumTitle(String paramString)
    {
        this.titleView.setText(paramString);
    }

    public void setIsReference(boolean paramBoolean)
    {
        this.reference = paramBoolean;
    }

    public void setItemSelected(boolean paramBoolean)
    {
        super.setItemSelected(paramBoolean);
        // The cover background switches between two fixed colours, then every track row receives
        // the same selection value.
        findViewById(Id.Cover).setBackgroundColor(paramBoolean ? -16737844 : -16777216);
        int numTracks = getNumTracks();
        for (int i = 0; i < numTracks; i++)
            ((SelectItemView)this.tracksLayout.getChildAt(i)).setItemSelected(paramBoolean);
    }
}
