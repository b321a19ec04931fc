/*
 * Builds a small music library of tagged and untagged WAV files plus one PNG cover in external
 * storage, scans it into the MediaStoreStub provider and checks what the engine reads back from
 * it. Playlist.createFromMediaStore, TrackInfo lookups and the static AlbumArtCache and
 * ArtistAlbumIndex caches all query the provider through the same ContentResolver. The setup order
 * matters: the provider is registered before the scan, the scan runs after every file exists, and
 * both caches are loaded only after the scan has filled the tables.
 */
package com.brivirex.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.brivirex.stubs.MediaStoreStub;
import com.brivirex.testutil.Wav;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The collection read from the media store (filled from WAV files in external storage). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaLibraryTest {

    private ContentResolver resolver;
    private File alpha2;
    private File cover;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // MediaStoreStub.scan goes through the content resolver, so the provider must be
        // registered under "media" before any scan.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Two albums of one artist, only "Alpha" with a cover, and one file without tags.
        Wav.write(new File(music, "Ann/Beta/01.wav"), 0.5, 8000, 1, 330, "Beta One", "Ann", "Beta", "Jazz", "2001", "1");
        // This track is written before Alpha's track 1, so the playlist order the tests expect
        // cannot come from write order. The stub keeps the leading digits of tags: "2/2" gives
        // track 2 and "1999-05-01" gives year 1999.
        alpha2 = Wav.write(new File(music, "Ann/Alpha/02.wav"), 1.5, 8000, 2, 440, "Alpha Two", "Ann", "Alpha", "Rock", "1999-05-01", "2/2");
        Wav.write(new File(music, "Ann/Alpha/01.wav"), 1.0, 8000, 1, 550, "Alpha One", "Ann", "Alpha", "Rock", "1999", "1/2");
        // With no tags, the stub takes the title from the file name without its extension and
        // files the track under MediaStore.UNKNOWN_STRING as artist and album.
        Wav.write(new File(music, "loose song.wav"), 0.25, 8000, 1, 660);
        // The stub uses the first png or jpg in a track's folder as its album art, so only the
        // Alpha album gets a cover.
        cover = new File(music, "Ann/Alpha/cover.png");
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(cover)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreStub.scan(app);

        resolver = app.getContentResolver();
        // Both caches are static and are filled once here, after the scan, so they can see the
        // albums and the art.
        AlbumArtCache.loadAlbumArt(resolver);
        ArtistAlbumIndex.loadArtistAlbums(resolver);
    }

    private TrackInfo track(Playlist playlist, int i) {
        return (TrackInfo) playlist.tracks.get(i);
    }

    @Test
    public void artistPlaylistIsInAlbumThenTrackOrder() {
        // A null album asks for every album of the artist.
        Playlist playlist = Playlist.createFromMediaStore(resolver, "Ann", null);

        assertEquals(3, playlist.tracks.size());
        assertEquals("Alpha One", track(playlist, 0).title);
        assertEquals("Alpha Two", track(playlist, 1).title);
        assertEquals("Beta One", track(playlist, 2).title);
        TrackInfo two = track(playlist, 1);
        assertEquals("Ann", two.artist);
        // 1.5 s at 8000 Hz is 12000 stereo frames, or 48000 data bytes, and the stub's 48000 *
        // 1000 / (2 * 2 * 8000) gives 1500 ms.
        assertEquals(1500, two.duration);
        assertEquals(alpha2.getAbsolutePath(), two.path);
        assertEquals(track(playlist, 0).albumId, two.albumId);

        Playlist beta = Playlist.createFromMediaStore(resolver, "Ann", "Beta");
        assertEquals(1, beta.tracks.size());
        assertEquals("Beta One", track(beta, 0).title);
    }

    @Test
    public void albumWithArtComesFirstAndHasItsCover() {
        Playlist playlist = Playlist.createFromMediaStore(resolver, "Ann", null);
        int alphaId = track(playlist, 0).albumId;
        int betaId = track(playlist, 2).albumId;

        // Alpha, the album with a cover, is expected before Beta in the artist's album list.
        assertArrayEquals(new int[] {alphaId, betaId}, ArtistAlbumIndex.getAlbumIds("Ann"));
        assertEquals(alphaId, ArtistAlbumIndex.getFirstAlbumId("Ann"));
        assertTrue(AlbumArtCache.hasAlbumArt(alphaId));
        assertEquals(cover.getAbsolutePath(), AlbumArtCache.getAlbumArt(alphaId));
        assertFalse(AlbumArtCache.hasAlbumArt(betaId));
        assertNull(AlbumArtCache.getAlbumArt(betaId));
        assertEquals("Beta", AlbumArtCache.getAlbumName(resolver, betaId));
    }

    @Test
    public void trackInfoByIdWithAlbumYearAndGenre() {
        int id = track(Playlist.createFromMediaStore(resolver, "Ann", "Alpha"), 1).id;

        TrackInfo info = TrackInfo.getTrackById(resolver, id);
        assertEquals("Alpha Two", info.title);
        assertEquals("Ann", info.artist);
        assertEquals(1500, info.duration);
        assertEquals(alpha2.getAbsolutePath(), info.path);
        assertEquals("Alpha", info.getAlbum(resolver));
        // The stored year is 1999, read from the leading digits of the tag "1999-05-01".
        assertEquals("1999", info.getYear(resolver));
        assertEquals("Rock", info.getGenre(resolver));
        // No track has this id, so the lookup gives null.
        assertNull(TrackInfo.getTrackById(resolver, id + 1000));
    }

    @Test
    public void untaggedFileIsListedByItsFileName() {
        Playlist unknown = Playlist.createFromMediaStore(resolver, MediaStore.UNKNOWN_STRING, null);

        assertEquals(1, unknown.tracks.size());
        TrackInfo info = track(unknown, 0);
        assertEquals("loose song", info.title);
        // 0.25 s at 8000 Hz mono is 2000 frames, or 4000 bytes, and 4000 * 1000 / (2 * 1 * 8000)
        // is 250 ms.
        assertEquals(250, info.duration);
        // The untagged file has a null genre_id, which getGenre reports as an empty string.
        assertEquals("", TrackInfo.getTrackById(resolver, info.id).getGenre(resolver));
    }
}
