package com.brivirex.engine;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.HashMap;

/**
 * This class provides  an index of all available album ids, per artist.
 */
public final class ArtistAlbumIndex {

	private static final String[] artistColumns = {
			MediaStore.Audio.AudioColumns.ARTIST_ID,
			MediaStore.Audio.AudioColumns.ARTIST,
			MediaStore.Audio.AudioColumns.ALBUM_ID
	};

	/**
	 * Maps artist name to an int[] of distinct album ids; keys are names, so artists sharing a
	 * name overwrite each other.
	 */
	private static HashMap artistAlbums;

	/**
	 * This method loads all available album IDs/artist mappings into a hash table.
	 */
	public static void loadArtistAlbums(ContentResolver res) {

		// Run AlbumArtCache.loadAlbumArt first, because the art ordering below calls hasAlbumArt.
		artistAlbums = new HashMap();
		int[] albumIds = new int[8];
		// Sorting by artist, then album descending, groups rows so each artist and album change is
		// seen once.
		String columnSort = 
				MediaStore.Audio.AudioColumns.ARTIST_ID + ", " +
				MediaStore.Audio.AudioColumns.ALBUM_ID + " desc";

		Cursor albumCursor = res.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				artistColumns, null, null, columnSort);
		if (albumCursor.moveToFirst()) {
			int artistIdIndex = albumCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID);
			int artistNameIndex = albumCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
			int albumIdIndex = albumCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
			int previousArtistId = -1;
			int previousAlbumId = -1;
			String artist = null;
			int artistId;
			int albumId;
			int albumCount = 0;
			do {
				artistId = albumCursor.getInt(artistIdIndex);
				albumId = albumCursor.getInt(albumIdIndex);
				// At a new artist, the previous artist's albums are stored, trimmed to albumCount entries.
				if (previousArtistId != artistId) {
					if (albumCount > 0) {
						artistAlbums.put(artist, Arrays.copyOf(albumIds, albumCount));
					}
					previousArtistId = artistId;
					artist = albumCursor.getString(artistNameIndex);
					previousAlbumId = -1;
					albumCount = 0;
				}
				if (previousAlbumId != albumId) {
					previousAlbumId = albumId;
					if (albumCount >= albumIds.length) {
						// Doubles capacity, e.g. 8 to 16 when the ninth album arrives.
						albumIds = Arrays.copyOf(albumIds, albumIds.length << 1);
					}
					// Albums with art are moved to the front.
					if ((albumCount > 0) && AlbumArtCache.hasAlbumArt(albumId)) {
						// Shifts entries right so the art album goes first; with albums 9, 7 and 7
						// having art, the order becomes 7, 9.
						for (int i = albumCount; i > 0; --i) albumIds[i] = albumIds[i - 1];
						albumIds[0] = albumId;
					} else {
						albumIds[albumCount] = albumId;
					}
					++albumCount;
				}
			} while (albumCursor.moveToNext());
			// The loop only stores a group when the artist changes, so the last artist is stored
			// here.
			if (albumCount > 0) {
				artistAlbums.put(artist, Arrays.copyOf(albumIds, albumCount));
			}
		}
		albumCursor.close();
	}

	/**
	 * This method returns all available album IDs for a particular artist.
	 */
	public static int[] getAlbumIds(String artist) {
		// Null for unknown artists or before loading.
		return (int[]) artistAlbums.get(artist);
	}

	/**
	 * This method returns the first album ID for a particular artist, preferring one with an album art.
	 */
	public static int getFirstAlbumId(String artist) {
		int[] ids = (int[]) artistAlbums.get(artist);
		if (ids == null) {
			return -1;
		} else if (ids.length == 0) {
			return -1;
		} else {
			return ids[0];
		}
	}
}
