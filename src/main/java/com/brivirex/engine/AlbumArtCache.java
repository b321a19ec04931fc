package com.brivirex.engine;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.SparseArray;

/**
 * Provides an album art cache for all albums with art and an album name lookup.
 */
public final class AlbumArtCache {

	private static final String[] albumArtColumns = {
		BaseColumns._ID,
		MediaStore.Audio.AlbumColumns.ALBUM_ART
	};
	private static final String[] albumNameColumns = {
		BaseColumns._ID,
		MediaStore.Audio.AlbumColumns.ALBUM
	};
	
	/**
	 * This stores the album art paths for the corresponding album ids.
	 */
	private static SparseArray albumArts;

	/**
	 * This method returns the album name for a given id.
	 */
	public static String getAlbumName(ContentResolver res, int albumId) {
		String albumName = null;
		// Negative ids skip the query and give null.
		if (albumId >= 0) {
			Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			Cursor albumCursor = res.query(
					uri, albumNameColumns, BaseColumns._ID + " = ?",
					new String[] { String.valueOf(albumId) }, null);
			// No match leaves the name null; the cursor is closed either way.
			if (albumCursor.moveToFirst()) {
				int index = albumCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM);
				albumName = albumCursor.getString(index);
			} 
			albumCursor.close();
		}
		return albumName;
	}

	/**
	 * This method loads all available album id-->album art path  mappings into a hash table.
	 */
	public static void loadAlbumArt(ContentResolver res) {

		// Each call replaces the whole map, so albums that lost their art drop out.
		albumArts = new SparseArray();
		Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		Cursor albumCursor = res.query(
				uri, albumArtColumns, "album_art is not null", null, null);
		
		if (albumCursor.moveToFirst()) {
			int idIndex = albumCursor.getColumnIndex(BaseColumns._ID);
			int pathIndex = albumCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART);
			do {
				int albumId = albumCursor.getInt(idIndex);
				String path = albumCursor.getString(pathIndex);
				// The query already filters nulls; this check keeps null paths out of the map if a
				// row still has one.
				if (path != null) {
					albumArts.put(albumId, path);
				}
			} while (albumCursor.moveToNext());
		}
		albumCursor.close();
	}

	/**
	 * This method checks if a given album has an album art and returns true in that case.
	 */
	public static boolean hasAlbumArt(int albumId) {
		// Throws NullPointerException if loadAlbumArt has not run yet.
		if (albumId >= 0) {
			Object path = albumArts.get(albumId);
			if (path != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method returns the album art path for a given id.
	 */
	public static String getAlbumArt(int albumId) {
		if (albumId < 0) {
			return null;
		}
		// Null when the album has no cached art; the map must already be loaded.
		return (String) albumArts.get(albumId);
	}
}
