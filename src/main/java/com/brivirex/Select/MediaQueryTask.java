/*
 * Runs a MediaStore search on an AsyncTask worker thread and hands the rows it builds to a
 * TrackListAdapter. doInBackground builds a new list through the adapter's add helpers.
 * onPostExecute runs on the UI thread and swaps that list in only if the task was not cancelled
 * and produced one. With albums set the task lists artists. Otherwise a query starting with "Genre
 * " lists that genre's tracks, and any other query lists tracks matched first by title and then by
 * artist or album. Cancellation is polled every ten tracks and before the header totals are set,
 * and a cancelled run returns null.
 */
package com.brivirex.Select;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.brivirex.engine.TrackInfo;

import java.util.ArrayList;
import java.util.Iterator;

final class MediaQueryTask extends AsyncTask {

    /**
     * Target adapter, which supplies the resolver, context, column lists and add helpers, and
     * receives the finished rows.
     */
    final TrackListAdapter adapter;

    /**
     * Selects the artist listing instead of a track search.
     */
    private final boolean albums;

    private final String query;

    public MediaQueryTask(TrackListAdapter trackListAdapter, String query, boolean albums) {
        adapter = trackListAdapter;
        this.query = query;
        this.albums = albums;
    }

    protected final java.util.ArrayList doInBackground(Object params[]) {
        return queryTracks();
    }

    /**
     * Runs on the UI thread. A null result, from a cancelled run, leaves the adapter's current
     * rows untouched.
     */
    protected final void onPostExecute(Object result) {
        java.util.ArrayList items = (java.util.ArrayList) result;
        if (!isCancelled() && items != null) {
            adapter.clear();
            adapter.items = items;
            adapter.notifyDataSetChanged();
        }
    }

    protected final java.util.ArrayList queryTracks() {
        // A task cancelled before it starts touches nothing, not even the album grouping.
        if (isCancelled()) {
            return null;
        }
        // Rows are built in a new list rather than in adapter.items, so the displayed rows stay
        // unchanged until onPostExecute.
        java.util.ArrayList results = new ArrayList();
        // A cancelled search never reaches onPostExecute, whose clear() resets the album grouping,
        // so every search starts its own grouping here.
        adapter.currentAlbum = null;
        adapter.currentAlbumTitle = "";
        if (albums) {
            android.content.ContentResolver resolver = adapter.resolver;
            Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            Cursor cursor;
            // A null or empty query lists every artist. Otherwise the query is a prefix match, so
            // "Be" becomes "Be%". SQLite's LIKE ignores ASCII case, and a % or _ typed in the
            // query acts as a wildcard.
            if (query == null || query.length() == 0)
                cursor = resolver.query(uri, TrackListAdapter.artistColumns, null, null, null);
            else
                cursor = resolver.query(uri, TrackListAdapter.artistColumns, "artist LIKE ?",
                        new String[] {query + "%"}, null);
            // Adds one header row per artist, with its album and track counts.
            if (cursor.moveToFirst())
                do {
                    String artist = cursor.getString(cursor.getColumnIndex("artist"));
                    int albumCount = cursor.getInt(cursor.getColumnIndex("number_of_albums"));
                    int trackCount = cursor.getInt(cursor.getColumnIndex("number_of_tracks"));
                    cursor.getString(cursor.getColumnIndex("artist_key"));
                    adapter.addAlbumHeader(results, artist, albumCount, trackCount);
                } while (cursor.moveToNext());
            cursor.close();
        } else {
            // The "Genre " prefix is six characters long, so "Genre Rock" searches the genre named
            // "Rock".
            if (query.startsWith("Genre ")) {
                String genreName = query.substring(6);

                // The header is added first so that it heads the list; its totals are filled in
                // after all tracks have been read.
                PlaylistHeader header = adapter.addAlbumGroup(results,
                        (new StringBuilder("Tracks in Genre '")).append(genreName).append("'").toString());

                String idColumn = "_id";
                String idColumns[] = {idColumn};

                android.net.Uri genresUri = android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
                // The pattern has no wildcards, so it matches only genres whose whole name equals
                // the text, ignoring ASCII case. Several genres can match, which is why the ids
                // are collected in a list.
                String selection = (new StringBuilder("name LIKE ?")).toString();
                String selectionArgs[] = {genreName};

                Cursor genreCursor = adapter.context.getContentResolver().query(genresUri, idColumns, selection,
                        selectionArgs, "name COLLATE NOCASE");

                ArrayList genreIds = new ArrayList();

                if (genreCursor.moveToFirst()) {
                    int idIndex = genreCursor.getColumnIndex("_id");
                    do
                        genreIds.add(Integer.valueOf(genreCursor.getInt(idIndex)));
                    while (genreCursor.moveToNext());
                }
                genreCursor.close();
                int totalDuration = 0;
                int trackCount = 0;
                // Each matching genre is queried separately, and its tracks are appended after
                // those of the previous genre.
                for (Iterator iterator = genreIds.iterator(); iterator.hasNext();) {
                    int genreId = ((Integer) iterator.next()).intValue();
                    android.net.Uri membersUri = android.provider.MediaStore.Audio.Genres.Members
                            .getContentUri("external", genreId);
                    // Sorting by album_id means each album's tracks reach addAlbumTrack one after
                    // another.
                    Cursor trackCursor = adapter.context.getContentResolver().query(membersUri, adapter.TRACK_COLUMNS,
                            null, null, "album_id");
                    if (trackCursor.moveToFirst())
                        do {
                            TrackInfo track = new TrackInfo();
                            track.title = trackCursor.getString(trackCursor.getColumnIndex("title"));
                            track.artist = trackCursor.getString(trackCursor.getColumnIndex("artist"));
                            track.path = trackCursor.getString(trackCursor.getColumnIndex("_data"));
                            track.id = trackCursor.getInt(trackCursor.getColumnIndex("_id"));
                            track.albumId = trackCursor.getInt(trackCursor.getColumnIndex("album_id"));
                            track.duration = trackCursor.getInt(trackCursor.getColumnIndex("duration"));

                            String albumTitle = trackCursor.getString(trackCursor.getColumnIndex("album"));
                            int yearTrack = trackCursor.getInt(trackCursor.getColumnIndex("track"));
                            adapter.addAlbumTrack(results, track, albumTitle, yearTrack);
                            // MediaStore durations are in milliseconds and are summed for the
                            // header.
                            totalDuration += track.duration;
                            trackCount++;
                            // Checked only when the count reaches 10, 20 and so on. The break
                            // leaves only this genre's cursor, and the loop over later genres
                            // still runs and checks again.
                            if (trackCount % 10 == 0 && isCancelled())
                                break;
                        } while (trackCursor.moveToNext());
                    trackCursor.close();
                }

                // Returning null here means the partial list, header included, is discarded.
                if (isCancelled()) {
                    return null;
                } else {
                    header.setInfo(trackCount, totalDuration);
                }
            } else {
                // Text search: two passes under one header, with their totals counted together.
                PlaylistHeader header = adapter.addAlbumGroup(results,
                        (new StringBuilder("Tracks with '")).append(query).append("'").toString());

                int totalDuration = 0;
                int trackCount = 0;
                android.net.Uri mediaUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String titleSelection = "title LIKE ?";
                // The % on both sides lets the query appear anywhere in the title.
                String titleArgs[] = {"%" + query + "%"};

                // First pass: tracks whose title matches, sorted by title and added through
                // addTrack.
                Cursor titleCursor = adapter.resolver.query(mediaUri, adapter.TRACK_COLUMNS, titleSelection, titleArgs,
                        "title");

                if (titleCursor.moveToFirst())
                    do {
                        TrackInfo track = new TrackInfo();
                        track.title = titleCursor.getString(titleCursor.getColumnIndex("title"));
                        track.artist = titleCursor.getString(titleCursor.getColumnIndex("artist"));
                        track.path = titleCursor.getString(titleCursor.getColumnIndex("_data"));
                        track.id = titleCursor.getInt(titleCursor.getColumnIndex("_id"));
                        track.albumId = titleCursor.getInt(titleCursor.getColumnIndex("album_id"));
                        track.duration = titleCursor.getInt(titleCursor.getColumnIndex("duration"));
                        titleCursor.getString(titleCursor.getColumnIndex("album"));
                        int yearTrack = titleCursor.getInt(titleCursor.getColumnIndex("track"));
                        adapter.addTrack(results, track, yearTrack);
                        totalDuration += track.duration;
                        trackCount++;
                        if (trackCount % 10 == 0 && isCancelled())
                            break;

                    } while (titleCursor.moveToNext());
                titleCursor.close();
                // Stops before the second query if the task was cancelled during the first.
                if (isCancelled())
                    return null;

                android.net.Uri albumMediaUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Second pass: tracks whose artist or album contains the query, ordered by album,
                // track number and title, and added through addAlbumTrack. A track whose title
                // also matches appears, and is counted, once in each pass.
                String albumSelection = (new StringBuilder("artist LIKE ? or album LIKE ?")).append("")
                        .toString();
                String albumArgs[] = {"%" + query + "%", "%" + query + "%"};

                Cursor albumCursor = adapter.resolver.query(albumMediaUri, adapter.TRACK_COLUMNS, albumSelection,
                        albumArgs, "album, track, title");
                if (albumCursor.moveToFirst())
                    do {
                        TrackInfo track = new TrackInfo();
                        track.title = albumCursor.getString(albumCursor.getColumnIndex("title"));
                        track.artist = albumCursor.getString(albumCursor.getColumnIndex("artist"));
                        track.path = albumCursor.getString(albumCursor.getColumnIndex("_data"));
                        track.id = albumCursor.getInt(albumCursor.getColumnIndex("_id"));
                        track.albumId = albumCursor.getInt(albumCursor.getColumnIndex("album_id"));
                        track.duration = albumCursor.getInt(albumCursor.getColumnIndex("duration"));

                        String albumTitle = albumCursor.getString(albumCursor.getColumnIndex("album"));
                        int yearTrack = albumCursor.getInt(albumCursor.getColumnIndex("track"));
                        adapter.addAlbumTrack(results, track, albumTitle, yearTrack);
                        totalDuration += track.duration;
                        trackCount++;
                        if (trackCount % 10 == 0 && isCancelled())
                            break;
                    } while (albumCursor.moveToNext());
                albumCursor.close();
                if (isCancelled())
                    return null;

                // The totals cover both passes, so 3 title matches and 5 artist or album matches
                // give 8.
                header.setInfo(trackCount, totalDuration);
            }
        }
        return results;

    }
}
