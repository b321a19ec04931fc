/*
 * A playlist header whose tracks are built on each expansion from a query instead of a file. Type
 * 1 means recently added media, type 2 recent history, type 3 most requested, and any other type
 * gives an empty playlist. The adapter calls onExpand before it checks isLoaded, and onExpand
 * marks the header unloaded, so its tracks are rebuilt from the new playlist every time.
 * getPlaylist returns the playlist from the last expansion and is null before the first one.
 */
package com.brivirex.Select;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.brivirex.engine.Playlist;
import com.brivirex.engine.TrackInfo;
import com.brivirex.history.RequestHistory;
import com.brivirex.utils.TimeFormatter;

public class SmartPlaylistHeader extends PlaylistHeader {

    private Playlist playlist;
    private int type;
    ContentResolver resolver;

    public SmartPlaylistHeader(Context context, int type) {
        super(context);
        this.type = type;
        this.resolver = context.getContentResolver();
    }

    @Override
    public final boolean isMovable() {
        return false;
    }

    @Override
    public final void onExpand() {
        // The header is collapsed at this point, so its old tracks are no longer among the adapter
        // rows and clearing them is harmless.
        setLoaded(false);
        switch (type) {
        case 1: {
            // Adding "limit 99" to the sort clause caps the query at 99 rows, newest first.
            String sortOrder = "date_added desc, artist, album, track limit " + String.valueOf(99);
            Playlist recentlyAdded = new Playlist();
            // Tracks added within the last 31 days
            long minDateAdded = System.currentTimeMillis() / 1000L - 2678400L;
            Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TrackInfo.TRACK_COLUMNS_WITH_DATE_ADDED,
                    "date_added >= " + String.valueOf(minDateAdded), null, sortOrder);
            // No cursor (provider or storage unavailable) leaves the playlist empty.
            if (cursor != null && cursor.moveToFirst()) {
                int now = (int) (System.currentTimeMillis() / 1000L);
                int titleColumn = cursor.getColumnIndex("title");
                int artistColumn = cursor.getColumnIndex("artist");
                int dataColumn = cursor.getColumnIndex("_data");
                int idColumn = cursor.getColumnIndex("_id");
                int albumIdColumn = cursor.getColumnIndex("album_id");
                int durationColumn = cursor.getColumnIndex("duration");
                int dateAddedColumn = cursor.getColumnIndex("date_added");
                do {
                    TrackInfo track = new TrackInfo();
                    track.title = cursor.getString(titleColumn);
                    track.artist = cursor.getString(artistColumn);
                    track.path = cursor.getString(dataColumn);
                    track.id = cursor.getInt(idColumn);
                    track.albumId = cursor.getInt(albumIdColumn);
                    track.duration = cursor.getInt(durationColumn);
                    // The extra text is the track's age, the number of seconds from date_added to
                    // now, formatted as a duration.
                    track.dateAdded = TimeFormatter.formatDuration(now - (int) cursor.getLong(dateAddedColumn));
                    recentlyAdded.addTrack(track);
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
            playlist = recentlyAdded;
            break;
        }
        case 2:
            playlist = RequestHistory.getRecentTracks(resolver);
            break;
        case 3:
            playlist = RequestHistory.getMostRequestedTracks(resolver);
            break;
        default:
            playlist = new Playlist();
            break;
        }
        // The header shows the count and length of the new list right away; the adapter sets the
        // same info again after building the rows.
        setInfo(playlist.tracks.size(), playlist.getTotalDuration());
    }

    @Override
    protected int getLayoutId() {
        return Layout.playlists_item_smart_header;
    }

    @Override
    public Playlist getPlaylist() {
        return playlist;
    }

    @Override
    public boolean getShowTrackNum() {
        // Only the most-requested list numbers its tracks.
        return type == 3;
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        // INVISIBLE keeps the info view's space in the layout, so the row does not shift when it
        // collapses.
        infoView.setVisibility(expanded ? VISIBLE : INVISIBLE);
    }
}
