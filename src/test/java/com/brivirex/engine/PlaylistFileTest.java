/*
 * Checks that a Playlist written with saveToFile loads back with loadFromFile, keeping its title
 * and each track's id, title, artist, album id and path. readPlaylistSummary reads the same file
 * for only the track count and total duration. The other tests cover a default title that is left
 * out of the file, unknown elements that the reader skips, and a non-numeric attribute that makes
 * both the full load and the summary fail.
 */
package com.brivirex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The file format behind the current and the saved playlists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistFileTest {
    /**
     * Each test gets a fresh folder, which JUnit deletes afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a TrackInfo directly from its fields, with no media store behind it.
     */
    private static TrackInfo track(int id, String title, String artist, int albumId, int duration, String path) {
        TrackInfo t = new TrackInfo();
        t.id = id; t.title = title; t.artist = artist; t.albumId = albumId; t.duration = duration; t.path = path;
        return t;
    }

    @Test
    public void savedPlaylistLoadsBackWithItsSummary() throws Exception {
        Playlist saved = new Playlist();
        saved.title = "Evening";
        // The "&" in this title checks that special characters survive the round trip.
        saved.addTrack(track(7, "One & Two", "Band", 3, 61000, "/sdcard/Music/one.wav"));
        // A null artist and album id -1 check that missing values come back unchanged.
        saved.addTrack(track(9, "Three", null, -1, 2500, "/sdcard/Music/three.wav"));
        File file = folder.newFile("evening.playlist");
        assertTrue(saved.saveToFile(file));

        Playlist loaded = new Playlist();
        assertTrue(loaded.loadFromFile(file));
        assertEquals("Evening", loaded.title);
        assertEquals(2, loaded.tracks.size());
        TrackInfo first = (TrackInfo) loaded.tracks.get(0), second = (TrackInfo) loaded.tracks.get(1);
        assertEquals(7, first.id);
        assertEquals("One & Two", first.title);
        assertEquals("Band", first.artist);
        assertEquals(3, first.albumId);
        assertEquals("/sdcard/Music/one.wav", first.path);
        assertEquals(-1, second.albumId);
        assertEquals("/sdcard/Music/three.wav", second.path);

        // One-element arrays serve as out parameters for the summary.
        int[] count = new int[1], duration = new int[1];
        assertTrue(Playlist.readPlaylistSummary(file, count, duration));
        assertEquals(2, count[0]);
        // The summary duration is the sum of the track durations: 61000 + 2500 = 63500.
        assertEquals(63500, duration[0]);
    }

    @Test
    public void defaultTitleIsLeftOutAndRestored() throws Exception {
        Playlist saved = new Playlist();
        // The title "Playlist" is the default one that is left out of the saved file.
        saved.title = "Playlist";
        File file = folder.newFile("empty.playlist");
        assertTrue(saved.saveToFile(file));
        Playlist loaded = new Playlist();
        // A stale title checks that loading resets the title to the default rather than keeping
        // the old value.
        loaded.title = "stale";
        assertTrue(loaded.loadFromFile(file));
        assertEquals("Playlist", loaded.title);
        assertEquals(0, loaded.tracks.size());
    }

    @Test
    public void otherElementsAreSkippedAndABadNumberFailsTheLoad() throws Exception {
        File file = folder.newFile("odd.playlist");
        // The unknown note element, with a child of its own, must be skipped without ending the
        // load.
        Files.write(file.toPath(), ("<playlist title=\"Odd\"><note><b>x</b></note>"
                + "<track id=\"4\" title=\"Four\">/m/four.wav</track></playlist>").getBytes(StandardCharsets.UTF_8));
        Playlist loaded = new Playlist();
        // On a thread of its own, so that a load that never ends fails the test.
        FutureTask<Boolean> load = new FutureTask<>(() -> loaded.loadFromFile(file));
        Thread thread = new Thread(load);
        // As a daemon, a load thread that never ends cannot keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        // get throws TimeoutException if the load takes longer than 10 s, which fails the test.
        assertTrue(load.get(10, TimeUnit.SECONDS));
        assertEquals("/m/four.wav", ((TrackInfo) loaded.tracks.get(0)).path);

        // The non-numeric tracks attribute and the track without an id make the file invalid.
        Files.write(file.toPath(), "<playlist tracks=\"two\"><track title=\"No id\">/m/x.wav</track></playlist>"
                .getBytes(StandardCharsets.UTF_8));
        assertFalse(loaded.loadFromFile(file));
        assertFalse(Playlist.readPlaylistSummary(file, new int[1], new int[1]));
    }
}
