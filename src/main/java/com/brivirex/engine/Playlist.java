/*
 * Keeps an ordered list of TrackInfo items under a title, fills it from MediaStore audio rows, and
 * writes it to or reads it from an XML file. saveToFile writes a playlist element whose tracks and
 * duration attributes come from the list and getTotalDuration, with one track element per item
 * that holds the path as text. loadFromFile reads that layout back, and readPlaylistSummary reads
 * only the header counts without touching the tracks. The public tracks and title fields are the
 * state all these methods share.
 */
package com.brivirex.engine;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Xml;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class provides a dynamic playlist.
 */
public final class Playlist {

	/**
	 * Raw list: every method here casts its elements to TrackInfo, so only TrackInfo objects may
	 * be added.
	 */
	public ArrayList tracks; // List containing the tracks of the playlist.

	public String title; // Name of the playlist. 

	public Playlist() {
		tracks = new ArrayList();
		// This default title is never written by saveToFile, and loadFromFile sets it again when
		// the title attribute is missing or empty.
		title = "Playlist";
	}

	public final TrackInfo getFirstTrack() {
		// Throws IndexOutOfBoundsException on an empty playlist instead of returning null.
		return (TrackInfo) tracks.get(0); 
	}

	public final void removeTrack(int i) {
		// Removes by index, not by track; later tracks shift down by one.
		tracks.remove(i);
	}

	public final void addTrack(TrackInfo trackInfo) {
		tracks.add(trackInfo);
	}

	/**
	 * This method creates and returns a playlist according to a given artist name and album name.
	 */
	public static Playlist createFromMediaStore(ContentResolver res, String artist, String album) {

		Playlist playlist = new Playlist();

		int titleIndex;
		int artistIndex;
		int pathIndex;
		int idIndex;
		int albumIdIndex;
		int durationIndex;
		Cursor trackCursor;
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// A null album selects every track by the artist; otherwise both artist and album must
		// match exactly. Either way rows are sorted by artist, album, then track, so each album's
		// tracks stay together.
		if (album == null) {
			trackCursor = res.query(
					uri,
					TrackInfo.TRACK_COLUMNS,
					MediaStore.Audio.AudioColumns.ARTIST + " = ?",
					new String[] {artist},
					MediaStore.Audio.AudioColumns.ARTIST + ", " +
					MediaStore.Audio.AudioColumns.ALBUM + ", " +
					MediaStore.Audio.AudioColumns.TRACK);
		} else {
			trackCursor = res.query(
					uri,
					TrackInfo.TRACK_COLUMNS,
					MediaStore.Audio.AudioColumns.ARTIST + " = ? AND " + MediaStore.Audio.AudioColumns.ALBUM + " = ?",
					new String[] {artist, album},
					MediaStore.Audio.AudioColumns.ARTIST + ", " +
					MediaStore.Audio.AudioColumns.ALBUM + ", " +
					MediaStore.Audio.AudioColumns.TRACK);
		}
		// When no row matches, the returned playlist is empty, not null.
		if (trackCursor.moveToFirst()) {
			// Column indexes are resolved once, before the loop; TRACK_COLUMNS contains every
			// column read here.
			titleIndex = trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
			artistIndex = trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
			pathIndex = trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
			idIndex = trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
			albumIdIndex = trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
			durationIndex = trackCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
			do {
				TrackInfo trackInfo = new TrackInfo();
				trackInfo.title = trackCursor.getString(titleIndex);
				trackInfo.artist = trackCursor.getString(artistIndex);
				trackInfo.path = trackCursor.getString(pathIndex);
				trackInfo.id = trackCursor.getInt(idIndex);
				trackInfo.albumId = trackCursor.getInt(albumIdIndex);
				trackInfo.duration = trackCursor.getInt(durationIndex);

				playlist.addTrack(trackInfo); // Add track to playlist.
			} while (trackCursor.moveToNext());
		}
		trackCursor.close();

		return playlist;
	}

	/**
	 * This method saves the playlist to a XML file.
	 */
	public final boolean saveToFile(File xmlFile) {

		boolean result = false;
		// Computed first so the header's duration equals the sum of the track durations, e.g.
		// tracks of 180000 and 240000 give duration="420000".
		int totalDuration = getTotalDuration();
		XmlSerializer serializer = Xml.newSerializer();
		// The whole document is built in memory, and the file is opened only after serializing
		// finishes, so a serializer error leaves an existing file untouched.
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			// Write XML Document.
			serializer.startDocument("UTF-8", true);
			// Write playlist header.
			serializer.startTag("", "playlist");
			serializer.attribute("", "version", String.valueOf(1));
			serializer.attribute("", "tracks", String.valueOf(tracks.size()));
			serializer.attribute("", "duration", String.valueOf(totalDuration));
			// The title attribute is left out when it is null, empty or the default "Playlist";
			// loadFromFile turns a missing title back into "Playlist".
			if ((title != null) && (!title.isEmpty())
					&& ("Playlist".compareTo(title) != 0)) {
				serializer.attribute("", "title", title);
			}

			// Iterate over all tracks in playlist.
			for (TrackInfo trackItem : (ArrayList<TrackInfo>) tracks) {
				serializer.startTag("", "track");
				serializer.attribute("", "id", String.valueOf(trackItem.id));
				serializer.attribute("", "title", trackItem.title);
				// Artist is optional; when it is absent, loadFromFile reads null back.
				if (trackItem.artist != null) {
					serializer.attribute("", "artist", trackItem.artist);
				}
				serializer.attribute("", "duration", String.valueOf(trackItem.duration));
				// A negative albumId, such as the TrackInfo default of -1, is not written;
				// loadFromFile turns a missing album_id back into -1.
				if (trackItem.albumId >= 0) {
					serializer.attribute("", "album_id", String.valueOf(trackItem.albumId));
				}
				// The path is the element's text content, which loadFromFile reads back with
				// nextText.
				serializer.text(trackItem.path);
				serializer.endTag("", "track");
			}

			// Write playlist end.
			serializer.endTag("", "playlist");
			serializer.endDocument();

			// Write playlist to file.
			try (FileWriter fileWriter = new FileWriter(xmlFile)) {
				// The try-with-resources block closes the writer even if write throws.
				fileWriter.write(writer.toString());
			}
			result = true;
		} catch (Exception e) {
			// Any exception from serializing, opening or writing the file gives false.
			result = false;
		}
		return result;
	}

	/**
	 * This method returns the total duration of the playlist.
	 */
	public final int getTotalDuration() {
		// Durations are in milliseconds and summed as an int, so a total above Integer.MAX_VALUE
		// (about 24.8 days) wraps around.
		int totalDuration = 0;
		for (TrackInfo trackItem : (ArrayList<TrackInfo>) tracks) {
			totalDuration += trackItem.duration;
		}
		return totalDuration;
	}

	/**
	 * This method loads a given XML file into the playlist.
	 */
	public final boolean loadFromFile(File xmlFile) {
		boolean result;
		try {
			result = true;
			// Reset playlist.
			tracks.clear();
			// Tracks are cleared before the file is opened, so a failure to open leaves the
			// playlist empty, and a later parse error keeps only the tracks read so far.
			FileReader reader = new FileReader(xmlFile);
			try {
				// Parse XML Document.
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				// With namespaces off, attributes are matched by plain name through
				// getAttributeValue(null, ...).
				factory.setNamespaceAware(false);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(reader);
				// Events before the playlist element are skipped one at a time; a document with no
				// playlist element ends the loop with result still true and no tracks.
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						// Is this playlist file?
						if (parser.getName().equalsIgnoreCase("playlist")) {
							// Read playlist header.
							title = parser.getAttributeValue(null, "title");
							if ((title == null) || 
									title.isEmpty()) {
								title = "Playlist";
							}
							// Moves to the first child start tag, or to the playlist end tag when
							// there are no children, which skips the inner loop; text that is not
							// whitespace makes nextTag throw.
							parser.nextTag();
							while (parser.getEventType() == XmlPullParser.START_TAG) {
								// A tag that is not a track is skipped with its content.
								if (parser.getName().equalsIgnoreCase("track")) {
									TrackInfo trackItem = new TrackInfo();
									// Read track id.
									trackItem.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
									// Read track title.
									trackItem.title = parser.getAttributeValue(null, "title");
									// Read track artist.
									trackItem.artist = parser.getAttributeValue(null, "artist");
									String albumId= parser.getAttributeValue(null, "album_id");
									// A missing album_id falls back to -1 and a missing duration
									// to 0.
									trackItem.albumId = (albumId != null) ? Integer.parseInt(albumId) : -1;
									String duration = parser.getAttributeValue(null, "duration");
									trackItem.duration = (duration != null) ? Integer.parseInt(duration) : 0;
									// nextText returns the element text and leaves the parser on
									// the track end tag.
									trackItem.path =  parser.nextText();
									addTrack(trackItem);
									if (parser.getEventType() != XmlPullParser.END_TAG)
										parser.next();
									// Moves on to the next child start tag or to the playlist end
									// tag, which ends the inner loop.
									parser.nextTag();
								} else {
									// Counts nesting from the unknown start tag: for
									// <extra><a/></extra>, depth goes 1 to 2 at <a>, back to 1 at
									// its end, and to 0 at </extra>, leaving the parser on that
									// end tag.
									int depth = 1;
									while (depth > 0) {
										int event = parser.next();
										if (event == XmlPullParser.START_TAG)
											depth++;
										else if (event == XmlPullParser.END_TAG)
											depth--;
									}
									parser.nextTag();
								}
							} // END_TAG:playlist
							// Only the first playlist element is read; anything after it is
							// ignored.
							break;
						} // START_TAG:playlist
					}
					parser.next();
				}
			} catch (XmlPullParserException | NumberFormatException e) {
				// A track with a missing or non-numeric number fails the whole load.
				result = false;
			} finally {
				// Closed in finally so the reader is released after parse errors too; an
				// IOException from close reaches the outer handler and also gives false.
				reader.close();
			}
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	/**
	 * This method reads the track count and the total duration from the header of a playlist file.
	 */
	public static boolean readPlaylistSummary(File xmlFile, int[] totalTracks, int[] totalDuration) {

		boolean result;
		try {
			result = true;
			// Reads only the attributes of the playlist start tag, so track elements are never
			// parsed and the playlist fields are not touched.
			FileReader reader = new FileReader(xmlFile);
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(false);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(reader);
				// If no playlist element is found, the result stays true and both arrays are left
				// unchanged.
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						if (parser.getName().equalsIgnoreCase("playlist")) {
							// Read playlist header.
							String str = parser.getAttributeValue(null, "tracks");
							// Results go into element 0 of arrays the caller supplies, so each
							// needs a length of at least 1. A missing attribute gives -1. A
							// non-numeric one makes parseInt throw and the method return false,
							// possibly after totalTracks is already set.
							totalTracks[0] = (str != null) ? Integer.parseInt(str) : -1;
							str = parser.getAttributeValue(null, "duration");
							totalDuration[0] = (str != null) ? Integer.parseInt(str) : -1;
							break;
						} // START_TAG:playlist
					}
					parser.next();
				}
			} catch (XmlPullParserException | NumberFormatException e) {
				result = false;
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			result = false;
		}
		return result;
	}
}
