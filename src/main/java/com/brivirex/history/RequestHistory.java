/*
 * Static access to the shared request-history database. setDatabase must be given an open database
 * before any insert or query, since every method uses the field directly. insertRequest adds one
 * row per request stamped with the current Unix time in seconds. The two list queries group rows
 * by track, keep at most 50 groups and resolve each id through TrackInfo. They reuse the track's
 * dateAdded text to show either time since the last request or a play count.
 */
package com.brivirex.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivirex.engine.Playlist;
import com.brivirex.engine.TrackInfo;
import com.brivirex.utils.TimeFormatter;

public final class RequestHistory {
    /**
     * Null until setDatabase; shared by every method here.
     */
    private static SQLiteDatabase database = null;
    public static final String[] TRACK_ID_COLUMNS = {"track_id"};
    public static final String[] COUNT_COLUMNS = {"track_id", "count(track_id)"};
    /**
     * The alias lets getColumnIndex("date_time") and the ORDER BY both refer to the latest request
     * per track.
     */
    public static final String[] RECENT_COLUMNS = {"track_id", "max(date_time) AS date_time"};

    public static Playlist getRecentTracks(ContentResolver contentResolver) {
        // Grouped by track_id so each track appears once with its latest request, ordered newest
        // first, at most 50 rows.
        Cursor cursor = database.query(false, "user_requests", RECENT_COLUMNS, null, null, "track_id", null, "date_time desc", String.valueOf(50));
        Playlist playlist = new Playlist();
        if(cursor.moveToFirst()) {
            int trackIdIndex = cursor.getColumnIndex("track_id");
            int dateTimeIndex = cursor.getColumnIndex("date_time");
            // Unix seconds, the same unit insertRequest stores. Example: a request at 1000 with
            // now 4600 passes 3600 to formatDuration.
            int curTime = (int)(System.currentTimeMillis() / 1000);
            do {
                int trackId = cursor.getInt(trackIdIndex);
                int trackTime = cursor.getInt(dateTimeIndex);
                TrackInfo track = TrackInfo.getTrackById(contentResolver, trackId);
                // Ids that no longer resolve are skipped, so fewer than 50 tracks may be returned.
                if(track != null) {
                    track.dateAdded =  TimeFormatter.formatDuration(curTime - trackTime);
                    playlist.addTrack(track);
                }
            } while(cursor.moveToNext());
        }

        // Closed after the loop, also when the cursor had no rows.
        cursor.close();
        return playlist;
    }

    public static void clear() {
    }

    public static void insertRequest(int trackId, int duration) {
        ContentValues values = new ContentValues();
        values.put("track_id", trackId);
        values.put("duration", duration);
        values.put("date_time", (int)(System.currentTimeMillis() / 1000));
        database.insert("user_requests", null, values);
    }

    public static void setDatabase(SQLiteDatabase database) {
        RequestHistory.database = database;
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static Playlist getMostRequestedTracks(ContentResolver contentResolver) {
        // Most requested first, with ties ordered by date_time ascending; at most 50 rows.
        Cursor cursor = database.query(false, "user_requests", COUNT_COLUMNS, null, null, "track_id", null, "count(track_id) desc, date_time asc", String.valueOf(50));
        Playlist playlist = new Playlist();
        if(cursor.moveToFirst()) {
            int trackIdIndex = cursor.getColumnIndex("track_id");
            // The column is looked up by the literal expression text used in COUNT_COLUMNS.
            int countIndex = cursor.getColumnIndex("count(track_id)");
            do {
                int trackId = cursor.getInt(trackIdIndex);
                int count = cursor.getInt(countIndex);
                TrackInfo track = TrackInfo.getTrackById(contentResolver, trackId);
                if(track != null) {
                    // Example: count 1 gives "1\nplay" and count 3 gives "3\nplays".
                    track.dateAdded = String.valueOf(count);
                    track.dateAdded += count == 1 ? "\nplay" : "\nplays";
                    playlist.addTrack(track);
                }
            } while(cursor.moveToNext());
        }

        cursor.close();
        return playlist;
    }
}
