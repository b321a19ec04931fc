/*
 * A row for one track showing title, artist, duration and track number, bound to a TrackInfo
 * through setTrack. The two-argument constructor lets subclasses skip the default layout and bind
 * the same protected text fields to their own. Playing state is shown through the view's activated
 * state, and highlighting changes the text opacity.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivirex.engine.TrackInfo;

public class TrackItemView extends SelectItemView
{
    protected TextView artistView;
    protected TextView durationView;
    protected TrackInfo track;
    protected TextView titleView;
    protected TextView trackNumView;

    public TrackItemView(Context paramContext)
    {
        this(paramContext, true);
    }

    public TrackItemView(Context paramContext,boolean paramBoolean)
    {
        super(paramContext);
        // Passing false leaves every text field null, so the subclass must inflate its layout and
        // assign the fields before setTrack runs.
        if(paramBoolean)
        {
        	LayoutInflater localLayoutInflater = LayoutInflater.from(paramContext);
        	Object localObject = Layout.track_item;
            localLayoutInflater.inflate(((Integer)localObject).intValue(), this, true);
            this.titleView = ((TextView)findViewById(Id.Title));
            this.artistView = ((TextView)findViewById(Id.Artist));
            this.durationView = ((TextView)findViewById(Id.Duration));
            this.trackNumView = ((TextView)findViewById(Id.TrackNum));
        }
    }

    protected final void formatDuration()
    {
        // Duration is in milliseconds. Example: 245000 gives 245 % 60 = 5 seconds, padded to "05",
        // and 4 minutes, padded to "04", showing "04:05". Minutes are not wrapped at an hour, so
        // 3700000 shows "61:40".
        String str2 = String.valueOf(this.track.duration / 1000 % 60);
        if (str2.length() == 1)
            str2 = "0" + str2;
        String str1 = String.valueOf(this.track.duration / 60000);
        if (str1.length() == 1)
            str1 = "0" + str1;
        this.durationView.setText(str1 + ":" + str2);
    }

    public int getAlbumId()
    {
        return this.track.albumId;
    }

    public String getData()
    {
        return this.track.path;
    }

    /**
     * Overrides View.getId to return the track's id, which AlbumItemView and the adapter compare
     * against track ids. It needs setTrack to have run first.
     */
    public int getId()
    {
        return this.track.id;
    }

    public TrackInfo getTrack()
    {
        return this.track;
    }

    public void setHighlighted(boolean paramBoolean)
    {
        // Rows that are not highlighted drop to 60% opacity on title and artist.
        this.titleView.setAlpha(paramBoolean ? 1.0F : 0.6F);
        this.artistView.setAlpha(paramBoolean ? 1.0F : 0.6F);
    }

    public void setPlaying(boolean paramBoolean)
    {
        setActivated(paramBoolean);
    }

    public void setTrack(TrackInfo paramTrackInfo)
    {
        this.track = paramTrackInfo;
        this.titleView.setText(this.track.title);
        this.artistView.setText(this.track.artist);
        formatDuration();
    }

    public void setTrackNum(int paramInt)
    {
        // -1 hides the number; any other value shows only its last two digits, so 1012 shows
        // "12.".
        if (paramInt == -1)
        {
            this.trackNumView.setVisibility(View.GONE);
            return;
        }
        this.trackNumView.setVisibility(View.VISIBLE);
        this.trackNumView.setText(String.valueOf(paramInt % 100) + ".");
    }
}
