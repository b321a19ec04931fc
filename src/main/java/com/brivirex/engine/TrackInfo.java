/*
 * Holds one audio track's MediaStore id, title, artist, album id, duration, file path and
 * date-added text, and looks tracks up in MediaStore. getTrackById fills a new instance from the
 * external audio table. getAlbum, getYear, getGenre and getComposer each run their own query keyed
 * by the id field, so id must be set before calling them, and each returns an empty string when no
 * row matches.
 */
package com.brivirex.engine;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

/**
 * This class simply stores information related to a track.
 */
public final class TrackInfo {

	/**
	 * The projection used by getTrackById and Playlist.createFromMediaStore; every getColumnIndex
	 * lookup there depends on the column being listed here.
	 */
	public static final String[] TRACK_COLUMNS = {
		BaseColumns._ID,
		MediaStore.Audio.AlbumColumns.ALBUM_ID,
		MediaStore.Audio.AudioColumns.ARTIST,
		MediaStore.Audio.AudioColumns.TITLE,
		MediaStore.Audio.AudioColumns.DURATION,
		MediaStore.Audio.AudioColumns.DATA
	};

	/**
	 * Same projection with DATE_ADDED appended, for queries that also need when a track was added.
	 */
	public static final String[] TRACK_COLUMNS_WITH_DATE_ADDED = {
		BaseColumns._ID,
		MediaStore.Audio.AlbumColumns.ALBUM_ID,
		MediaStore.Audio.AudioColumns.ARTIST,
		MediaStore.Audio.AudioColumns.TITLE,
		MediaStore.Audio.AudioColumns.DURATION,
		MediaStore.Audio.AudioColumns.DATA,
		MediaStore.Audio.AudioColumns.DATE_ADDED
	};

	public int id;
	public String title;
	public String artist;
	/**
	 * Negative values mean the album is unknown; Playlist.saveToFile leaves album_id out for them.
	 */
	public int albumId = -1; // The id of the album (in media store).
	public int duration; // The duration of the track (in milliseconds).

	public String path;
	public String dateAdded;

	public TrackInfo() {}

	/**
	 * This method creates and returns a track according to a given track ID.
	 */
	public static TrackInfo getTrackById(ContentResolver contentResolver, int trackId) {
		// Stays null when no row has this id.
		TrackInfo trackInfo = null;
		Cursor trackCursor = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				TrackInfo.TRACK_COLUMNS,
				BaseColumns._ID + " = ?",
				new String[] { String.valueOf(trackId) }, null);
		if (trackCursor.moveToFirst()) {
			trackInfo = new TrackInfo();
			// Taken from the argument rather than the cursor, since the query matched rows on
			// exactly this value.
			trackInfo.id = trackId;
			trackInfo.title = trackCursor.getString(trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
			trackInfo.artist = trackCursor.getString(trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
			trackInfo.albumId = trackCursor.getInt(trackCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ID));
			trackInfo.duration = trackCursor.getInt(trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
			trackInfo.path = trackCursor.getString(trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
		}
		trackCursor.close();
		return trackInfo;
	}


	public final String getAlbum(ContentResolver contentResolver) {
		Cursor trackCursor = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				new String[] { MediaStore.Audio.AudioColumns.ALBUM },
				BaseColumns._ID + " = ?", 
				new String[] { String.valueOf(id) }, 
				null);
		// An empty string, not null, signals that no track has this id.
		String value = trackCursor.moveToFirst()
				? trackCursor.getString(trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)) 
				: "";
		trackCursor.close();
		return value;
	}

	public final String getYear(ContentResolver contentResolver) {
		Cursor trackCursor = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				new String[] { MediaStore.Audio.AudioColumns.YEAR }, 
				BaseColumns._ID + " = ?",
				new String[] { String.valueOf(id) },
				null);
		// Read with getString, so the year is returned as text.
		String value = trackCursor.moveToFirst() 
				? trackCursor.getString(trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR)) 
				: "";
		trackCursor.close();
		return value;
	}
	
	public final String getGenre(ContentResolver contentResolver) {
		// Queries the genre table for this track's id; when a track has several genres, only the
		// first row's name is returned.
		Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", id);
		Cursor trackCursor = contentResolver.query(uri, new String[] { MediaStore.Audio.GenresColumns.NAME }, null, null, null);
		String value = trackCursor.moveToFirst() 
				? trackCursor.getString(trackCursor.getColumnIndex(MediaStore.Audio.GenresColumns.NAME)) 
				: "";
		trackCursor.close();
		return value;
	}

	public final String getComposer(ContentResolver contentResolver) {
		Cursor trackCursor = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				new String[] { MediaStore.Audio.AudioColumns.COMPOSER }, 
				BaseColumns._ID + " = ?", 
				new String[] { String.valueOf(id) }, 
				null);
		// Like getAlbum and getYear, this gives an empty string when no track has this id.
		String value = trackCursor.moveToFirst()
				? trackCursor.getString(trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.COMPOSER)) 
				: "";
		trackCursor.close();
		return value;
	}
}
