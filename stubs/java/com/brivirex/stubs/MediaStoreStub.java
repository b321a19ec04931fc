package com.brivirex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN, NOT PART OF THE APP. Replaces Android's media provider (authority "media") and its
 * media scanner, a host service that does not exist under Robolectric. Register it with
 * {@code Robolectric.setupContentProvider(MediaStoreStub.class, "media")}, fill it with
 * {@link #scan(Context)}; {@link MediaScannerStub} answers the app's rescan broadcast.
 *
 * <p>Keeps SQLite tables (in memory) of audio files, artists, albums and genres and answers the
 * MediaStore.Audio URIs the app queries (media, albums, artists, genres, genres/#/members,
 * media/#/genres) by running the caller's projection, selection, arguments and sort order as SQL
 * over views with MediaStore's column names. A null sort order means MediaStore's default one.
 *
 * <p>The scan walks external storage for 16-bit PCM WAV files: tags from the RIFF LIST/INFO chunk
 * (INAM title, IART artist, IPRD album, IGNR genre, ICRD year, ITRK track), the file name when
 * the title is missing, "&lt;unknown&gt;" for a missing artist or album, duration from the header,
 * date_added = time of the first scan that saw the file, album_art = the first png/jpg in a
 * track's folder. Rows are keyed by path (tracks), name (artists, genres) and name + artist
 * (albums), so ids stay stable across rescans; vanished files and empty groups are removed.
 */
public class MediaStoreStub extends ContentProvider {

    private static final int MEDIA = 1, ALBUMS = 2, ARTISTS = 3, GENRES = 4, MEMBERS = 5, TRACK_GENRES = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#/members", MEMBERS);
        MATCHER.addURI("media", "*/audio/media/#/genres", TRACK_GENRES);
    }
    /** View, default sort order and (for the /#/ URIs) the column the id in the path selects. */
    private static final String[][] TARGETS = {
        null,
        {"media_view", "title_key", null},
        {"album_view", "album_key", null},
        {"artist_view", "artist_key", null},
        {"genres", "name", null},
        {"media_view", "title_key", "genre_id"},
        {"track_genre_view", "name", "audio_id"},
    };

    private static final String[] SCHEMA = {
        "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE, artist_key TEXT)",
        "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, artist_id INTEGER,"
            + " album_art TEXT, UNIQUE (album, artist_id))",
        "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
        "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, _size INTEGER,"
            + " mime_type TEXT, title TEXT, title_key TEXT, artist_id INTEGER, album_id INTEGER, genre_id INTEGER,"
            + " track INTEGER, year INTEGER, composer TEXT, duration INTEGER, date_added INTEGER,"
            + " date_modified INTEGER, is_music INTEGER)",
        "CREATE VIEW media_view AS SELECT audio._id AS _id, audio._id AS audio_id, _data, _display_name, _size,"
            + " mime_type, title, title_key, audio.artist_id AS artist_id, artist, artist_key, album_id, album,"
            + " album_key, genre_id, genres.name AS genre, track, year, composer, duration, date_added,"
            + " date_modified, is_music FROM audio JOIN artists ON artists._id = audio.artist_id"
            + " JOIN albums ON albums._id = audio.album_id LEFT JOIN genres ON genres._id = audio.genre_id",
        "CREATE VIEW album_view AS SELECT albums._id AS _id, albums._id AS album_id, album, album_key,"
            + " albums.artist_id AS artist_id, artist, artist_key, album_art, COUNT(audio._id) AS numsongs,"
            + " MIN(year) AS minyear, MAX(year) AS maxyear FROM albums JOIN artists ON artists._id = albums.artist_id"
            + " JOIN audio ON audio.album_id = albums._id GROUP BY albums._id",
        "CREATE VIEW artist_view AS SELECT artists._id AS _id, artists._id AS artist_id, artist, artist_key,"
            + " COUNT(DISTINCT audio.album_id) AS number_of_albums, COUNT(audio._id) AS number_of_tracks"
            + " FROM artists JOIN audio ON audio.artist_id = artists._id GROUP BY artists._id",
        "CREATE VIEW track_genre_view AS SELECT genres._id AS _id, name, audio._id AS audio_id"
            + " FROM genres JOIN audio ON audio.genre_id = genres._id",
    };

    private SQLiteDatabase db;
    /** The newest instance's database: a new registration (next test) closes the one before. */
    private static SQLiteDatabase current;

    /** Scans external storage into the registered stand-in (the launcher's and tests' start). */
    public static void scan(Context context) {
        context.getContentResolver().call(MediaStore.AUTHORITY_URI, "scan", null, null);
    }

    @Override
    public boolean onCreate() {
        synchronized (MediaStoreStub.class) {
            if (current != null) current.close();
            current = db = SQLiteDatabase.create(null);
        }
        for (String sql : SCHEMA) db.execSQL(sql);
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("scan".equals(method)) scanFolder(Environment.getExternalStorageDirectory());
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match < 0) throw new IllegalArgumentException("MediaStoreStub: unsupported URI " + uri);
        String[] target = TARGETS[match];
        String where = selection;
        String[] args = selectionArgs;
        if (target[2] != null) {
            // the id in .../audio/media/<id>/genres and .../audio/genres/<id>/members
            String id = uri.getPathSegments().get(3);
            where = target[2] + " = ?" + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
            args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = id;
            if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        String order = sortOrder == null || sortOrder.isEmpty() ? target[1] : sortOrder;
        return db.query(target[0], projection, where, args, null, null, order);
    }

    /**
     * getType gives null for every URI in this stub, whereas Android's media provider returns the
     * MIME type of the audio directory and item URIs.
     */
    @Override public String getType(Uri uri) { return null; }
    /**
     * Writes throw UnsupportedOperationException here, whereas Android's media provider accepts
     * inserts, updates and deletes on these URIs for callers with permission.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri uri, String s, String[] a) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { throw new UnsupportedOperationException(); }

    // ---------------------------------------------------------------- scanner

    /** Rescans root recursively. */
    private synchronized void scanFolder(File root) {
        long now = System.currentTimeMillis() / 1000L;
        Set<Long> seen = new HashSet<>();
        Map<File, String> art = new HashMap<>();
        db.beginTransaction();
        try {
            db.execSQL("UPDATE albums SET album_art = NULL");
            walk(root, now, seen, art);
            StringBuilder keep = new StringBuilder("0");
            for (Long id : seen) keep.append(',').append(id);
            db.execSQL("DELETE FROM audio WHERE _id NOT IN (" + keep + ")");
            db.execSQL("DELETE FROM albums WHERE _id NOT IN (SELECT album_id FROM audio)");
            db.execSQL("DELETE FROM artists WHERE _id NOT IN (SELECT artist_id FROM audio)");
            db.execSQL("DELETE FROM genres WHERE _id NOT IN (SELECT genre_id FROM audio WHERE genre_id NOT NULL)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void walk(File dir, long now, Set<Long> seen, Map<File, String> art) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, now, seen, art);
            } else if (f.getName().toLowerCase(Locale.ROOT).endsWith(".wav")) {
                Long id = addTrack(f, now, art);
                if (id != null) seen.add(id);
            }
        }
    }

    /** Reads one WAV file into the tables; null when it is not a 16-bit PCM WAV. */
    private Long addTrack(File file, long now, Map<File, String> art) {
        Map<String, String> tags = new HashMap<>();
        long ms;
        try {
            ms = readWav(file, tags);
        } catch (IOException e) {
            return null;
        }
        if (ms < 0) return null;
        String name = file.getName();
        String title = tags.containsKey("INAM") ? tags.get("INAM") : name.substring(0, name.lastIndexOf('.'));
        String artist = tags.containsKey("IART") ? tags.get("IART") : MediaStore.UNKNOWN_STRING;
        String album = tags.containsKey("IPRD") ? tags.get("IPRD") : MediaStore.UNKNOWN_STRING;

        long artistId = rowId("artists", "artist = ?", new String[] {artist},
                values("artist", artist, "artist_key", key(artist)));
        long albumId = rowId("albums", "album = ? AND artist_id = ?", new String[] {album, String.valueOf(artistId)},
                values("album", album, "album_key", key(album), "artist_id", artistId));
        db.execSQL("UPDATE albums SET album_art = coalesce(album_art, ?) WHERE _id = ?",
                new Object[] {artFor(file.getParentFile(), art), albumId});
        Long genreId = tags.containsKey("IGNR")
                ? rowId("genres", "name = ?", new String[] {tags.get("IGNR")}, values("name", tags.get("IGNR")))
                : null;

        // is_music is always 1 and composer always null here, whereas Android's scanner reads a
        // composer tag and leaves is_music unset for files in ringtone, alarm and notification
        // folders.
        ContentValues v = values("_data", file.getAbsolutePath(), "_display_name", name, "_size", file.length(),
                "mime_type", "audio/x-wav", "title", title, "title_key", key(title), "artist_id", artistId,
                "album_id", albumId, "genre_id", genreId, "track", number(tags.get("ITRK"), 9),
                "year", number(tags.get("ICRD"), 4), "composer", null, "duration", ms,
                "date_modified", file.lastModified() / 1000L, "is_music", 1);
        String[] path = {file.getAbsolutePath()};
        if (db.update("audio", v, "_data = ?", path) == 0) {
            v.put("date_added", now);
            return db.insertOrThrow("audio", null, v);
        }
        return id("audio", "_data = ?", path);
    }

    /** Duration in ms of a 16-bit PCM WAV file (-1 if it is none); INFO tags go into tags. */
    private static long readWav(File file, Map<String, String> tags) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            ByteBuffer head = read(in, 12);
            if (!"RIFF".equals(fourCC(head, 0)) || !"WAVE".equals(fourCC(head, 8))) return -1;
            int format = 0, channels = 0, rate = 0, bits = 0;
            long data = -1, pos = 12, end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                ByteBuffer ch = read(in, 8);
                String id = fourCC(ch, 0);
                long size = ch.getInt(4) & 0xffffffffL;
                if (id.equals("fmt ") && size >= 16) {
                    ByteBuffer fmt = read(in, 16);
                    format = fmt.getShort(0);
                    channels = fmt.getShort(2);
                    rate = fmt.getInt(4);
                    bits = fmt.getShort(14);
                } else if (id.equals("data")) {
                    data = Math.min(size, end - pos - 8);
                } else if (id.equals("LIST") && size >= 4 && pos + 8 + size <= end) {
                    ByteBuffer list = read(in, (int) size);
                    if ("INFO".equals(fourCC(list, 0))) readInfo(list, tags);
                }
                pos += 8 + size + (size & 1);
            }
            if (format != 1 || bits != 16 || channels <= 0 || rate <= 0 || data < 0) return -1;
            return data * 1000L / (2L * channels * rate);
        }
    }

    private static void readInfo(ByteBuffer list, Map<String, String> tags) {
        int p = 4;
        while (p + 8 <= list.limit()) {
            String id = fourCC(list, p);
            int size = list.getInt(p + 4);
            if (size < 0 || p + 8 + size > list.limit()) break;
            String s = new String(list.array(), p + 8, size, StandardCharsets.UTF_8);
            int nul = s.indexOf('\0');
            s = (nul >= 0 ? s.substring(0, nul) : s).trim();
            if (!s.isEmpty()) tags.put(id, s);
            p += 8 + size + (size & 1);
        }
    }

    private static ByteBuffer read(RandomAccessFile in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String fourCC(ByteBuffer b, int at) {
        return new String(b.array(), at, 4, StandardCharsets.US_ASCII);
    }

    /** First png/jpg (by name) in a folder, or null. */
    private static String artFor(File dir, Map<File, String> cache) {
        if (!cache.containsKey(dir)) {
            String found = null;
            File[] files = dir.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    String n = f.getName().toLowerCase(Locale.ROOT);
                    if (f.isFile() && (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg"))) {
                        found = f.getAbsolutePath();
                        break;
                    }
                }
            }
            cache.put(dir, found);
        }
        return cache.get(dir);
    }

    /** Sort key like MediaStore's: lower case, a leading "the", "an" or "a" dropped. */
    private static String key(String s) {
        String k = s.toLowerCase(Locale.ROOT).trim();
        for (String article : new String[] {"the ", "an ", "a "}) {
            if (k.startsWith(article)) return k.substring(article.length()).trim();
        }
        return k;
    }

    /** Leading digits of a tag ("3/12" gives 3, "1999-05-01" gives 1999), or null. */
    private static Integer number(String tag, int maxDigits) {
        if (tag == null) return null;
        int n = 0;
        while (n < tag.length() && n < maxDigits && Character.isDigit(tag.charAt(n))) n++;
        return n == 0 ? null : Integer.valueOf(tag.substring(0, n));
    }

    /** _id of the row matching where, inserted from v when there is none. */
    private long rowId(String table, String where, String[] args, ContentValues v) {
        Long id = id(table, where, args);
        return id != null ? id : db.insertOrThrow(table, null, v);
    }

    private Long id(String table, String where, String[] args) {
        try (Cursor c = db.query(table, new String[] {"_id"}, where, args, null, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : null;
        }
    }

    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            String k = (String) pairs[i];
            Object o = pairs[i + 1];
            if (o == null) v.putNull(k);
            else if (o instanceof String) v.put(k, (String) o);
            else if (o instanceof Integer) v.put(k, (Integer) o);
            else v.put(k, ((Number) o).longValue());
        }
        return v;
    }
}
