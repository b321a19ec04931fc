/*
 * A list row that shows one playlist's name and a summary of its tracks and length, and keeps the
 * track item views that belong to it. The adapter expands a header, reads its tracks through
 * getPlaylist, adds each one with addTrack, and then marks the header loaded. The expanded and
 * selected states together decide the highlight, and a selection change is passed on to every
 * collected track. Presses on the menu view go to the touch listener's onItemMenu.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivirex.engine.Playlist;

import java.io.File;
import java.util.ArrayList;

public class PlaylistHeader extends SelectItemView implements View.OnClickListener {

    private boolean expanded = false;
    private boolean loaded = false;
    private ArrayList tracks = new ArrayList();
    protected TextView infoView;
    public String filePath;
    private TextView titleView;

    public PlaylistHeader(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(getLayoutId(), this, true);
        titleView = (TextView) findViewById(Id.Title);
        infoView = (TextView) findViewById(Id.Info);
        findViewById(Id.Menu).setOnClickListener(this);
    }

    private void refreshSelected() {
        // The title is highlighted while the header is expanded or selected, so an open playlist
        // stays highlighted even when it is not selected.
        boolean titleSelected = expanded | isItemSelected();
        titleView.setSelected(titleSelected);
        infoView.setSelected(titleSelected);
        findViewById(Id.Header).setSelected(titleSelected);
    }

    /**
     * Set track information for this playlist item
     * 
     * @param tracks Number of tracks in the playlist
     * @param totalDuration Total duration of the playlist
     */
    public final void setInfo(int tracks, int totalDuration) {
        String tracksText = "";
        // Builds text such as "|  1 Track  " or "|  5 Tracks  "; a negative count leaves the track
        // part out.
        if (tracks == 1) tracksText += "|  ";
        if (tracks == 1) tracksText += "1 Track  ";
        else if (tracks >= 0) tracksText += ("|  " + String.valueOf(tracks) + " Tracks  ");
        if (totalDuration >= 0) {
            // Duration is in milliseconds; 3723000 gives 3723 % 60 = 3 ("03") seconds, 62 % 60 = 2
            // ("02") minutes and 1 hour, so the text is "|  1:02:03"; with zero hours only "mm:ss"
            // is shown.
            String sec = String.valueOf(totalDuration / 1000 % 60);
            if (sec.length() == 1) sec = "0" + sec;
            String min = String.valueOf(totalDuration / 60000 % 60);
            if (min.length() == 1) min = "0" + min;
            int hrInt = totalDuration / 3600000;
            String hr = String.valueOf(hrInt);
            tracksText += hrInt > 0 ? ("|  " + hr + ":" + min + ":" + sec) : ("|  " + min + ":" + sec);
        }
        infoView.setText(tracksText);
    }

    public final void addTrack(TrackItemView item) {
        tracks.add(item);
    }

    /**
     * Derived classes should override and change this value if it's not ok to move tracks
     * 
     * @return True if we are allowed to move track around
     */
    public boolean isMovable() {
        // The adapter copies this value into every track item it builds for the header.
        return true;
    }

    /**
     * Called when we have to expand the track list
     */
    public void onExpand() {
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    protected int getLayoutId() {
        return Layout.playlists_item_header;
    }

    public String getName() {
        return titleView.getText().toString();
    }

    public Playlist getPlaylist() {
        Playlist result = new Playlist();
        // A new Playlist is read from disk on each call, so filePath must already be set; the
        // adapter sets it in addPlaylistItem.
        result.loadFromFile(new File(this.filePath));
        return result;
    }

    public boolean getShowTrackNum() {
        // When true, the adapter numbers this header's tracks from 1; otherwise it passes -1.
        return true;
    }

    public ArrayList getTracks() {
        return tracks;
    }

    @Override
    public void onClick(View the_source) {
        if (touchListener != null) {
            touchListener.onItemMenu((SelectItemView) this);
        }
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            refreshSelected();
            // The shadow is hidden while the track rows are shown below the header.
            findViewById(Id.Shadow).setVisibility(expanded ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setItemSelected(boolean selected) {
        // The tracks list only receives TrackItemView objects through addTrack, which makes this
        // cast hold.
        for (TrackItemView item : (ArrayList<TrackItemView>) tracks) {
            item.setItemSelected(selected);
        }
        super.setItemSelected(selected);
        refreshSelected();
    }

    public void setLoaded(boolean loaded) {
        if (!loaded) {
            // The adapter removes as many rows as getTracks holds when it collapses a header, so
            // this must only run after a collapse, as reloadPlaylist does; the next expansion then
            // rebuilds the list.
            tracks.clear();
        }
        this.loaded = loaded;
    }

    public void setName(String name) {
        titleView.setText(name);
    }
}
