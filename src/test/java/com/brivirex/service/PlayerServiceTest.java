/*
 * Starts the real PlayerService under Robolectric, binds a PlayerServiceConnection to its binder
 * and loads a two-entry playlist of generated WAV files. The tests then drive playback through the
 * connection or through broadcasts, and advance the main looper in real time until a polled
 * condition holds. The listener callbacks only count events, and the tests assert on those
 * counters. The history tests install a UI database in RequestHistory and reset it afterwards,
 * because that state is static and would otherwise carry over between tests.
 */
package com.brivirex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.brivirex.engine.Playlist;
import com.brivirex.engine.TrackInfo;
import com.brivirex.history.HistoryDbHelper;
import com.brivirex.history.RequestHistory;
import com.brivirex.stubs.MediaStoreStub;
import com.brivirex.stubs.StartApp;
import com.brivirex.testutil.Wav;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The player service, through PlayerServiceConnection bound to the real PlayerService,
 * with a two-entry playlist of generated WAV files (item 1: 4 s, item 2: 1.2 s, 22050 Hz, so
 * lengths are 176400 and 52920 in 1/44100 s).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerServiceTest {

    private Application app;
    private ServiceController<PlayerService> service;
    private PlayerServiceConnection conn;
    /**
     * These counters are raised by the PlayerListener callbacks that the main looper delivers.
     */
    private int frames, ready, closes;
    private File one, two;
    private int id1, id2;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // 4 s of stereo at 22050 Hz. Lengths and positions are reported in 1/44100 s, so this
        // track is 4 * 44100 = 176400 long.
        one = Wav.write(new File(music, "one.wav"), 4, 22050, 2, 440, "One", "Ann", "Alpha");
        two = Wav.write(new File(music, "two.wav"), 1.2, 22050, 1, 660, "Two", "Ann", "Alpha");
        // The scan must follow the writes so that mediaId can find both files in the provider.
        MediaStoreStub.scan(app);
        id1 = mediaId(one);
        id2 = mediaId(two);

        Intent bind = new Intent(IPlayerService.class.getName() + "8").setClass(app, PlayerService.class);
        // startCommand marks the service as started and not only bound, which the stop checks in
        // notificationNextAndClose depend on.
        service = Robolectric.buildService(PlayerService.class, bind).create().startCommand(0, 1);
        // Robolectric does not bind on its own: the shadow hands the service's binder to
        // bindService for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.get().onBind(bind));
        conn = new PlayerServiceConnection(app, app.getContentResolver(), new PlayerListener() {
            public void onServiceReady() { ready++; }
            public void onPlaybackChanged() { frames++; }
            public void onCloseRequested() { closes++; }
        });
        conn.bindPlayerService();
        // Idling the main looper delivers the connection callback, which must fire onServiceReady
        // exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ready);
        // as PlaylistAdapter.refresh: the count, then every entry (item id, track id, path)
        conn.setPlaylistEntries(2);
        conn.setPlaylistEntry(0, 1, id1, one.getAbsolutePath());
        conn.setPlaylistEntry(1, 2, id2, two.getAbsolutePath());
    }

    @After
    public void tearDown() {
        // Destroying the service after each test gives every test a new one.
        service.destroy();
    }

    private int mediaId(File f) {
        // Looks up the provider's _id by absolute path, the key that MediaStoreStub gives tracks.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "_data = ?", new String[] {f.getAbsolutePath()}, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    /** As PlaylistView's cover tap: load the item, then switch play on. */
    private void play(int item) {
        File f = item == 1 ? one : two;
        assertTrue(conn.playTrack(item == 1 ? id1 : id2, "t", "a", 0, f.getAbsolutePath(), item));
        conn.setControl(1, 0, 1f);
    }

    /** Runs the main looper in real time (the audio thread is paced by the output stand-in). */
    private void run(long millis) throws InterruptedException {
        StartApp.run(millis);
    }

    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 33 ms for up to 20000 ms, then asserts, so a condition that never holds
        // fails with its message.
        for (int t = 0; t < 20000 && !condition.getAsBoolean(); t += 33) run(33);
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void loadPlayPauseAndSeek() throws Exception {
        play(1);
        // 4410 samples is 0.1 s at 44100.
        await("position advances", () -> conn.getPositionInSamples() > 4410);
        assertTrue(frames > 0);
        assertTrue(conn.isPlaying());
        assertEquals(id1, conn.getTrackId());
        assertEquals(1, conn.getItemId());
        assertEquals(176400, conn.getLengthInSamples());
        assertEquals(0, conn.getError());

        conn.setControl(1, 0, 0f);
        // The 200 ms wait lets the pause take effect before the position is sampled, so the 300 ms
        // that follow must not move it.
        run(200);
        assertFalse(conn.isPlaying());
        int paused = conn.getPositionInSamples();
        run(300);
        assertEquals(paused, conn.getPositionInSamples());

        conn.setTrackPosition(0.5f);
        run(100);
        // Half of 176400 is 88200.
        assertEquals(88200, conn.getPositionInSamples());
        assertEquals(0.5f, conn.getTrackPosition(), 0.001f);
    }

    @Test
    public void nextAndPreviousRestartPastOneAndAHalfSeconds() throws Exception {
        play(1);
        run(100);
        // Item 1 is the first entry, so there is nothing before it.
        assertFalse("no entry before the first", conn.playPreviousTrack());
        assertTrue(conn.playNextTrack());
        await("next loads item 2", () -> conn.getTrackId() == id2 && conn.getItemId() == 2);
        assertTrue(conn.isPlaying());
        assertTrue(conn.playPreviousTrack());
        await("previous loads item 1", () -> conn.getTrackId() == id1 && conn.getItemId() == 1);

        conn.setTrackPosition(0.5f);
        await("seeked to 2 s", () -> conn.getPositionInSamples() >= 88200);
        assertTrue(conn.playPreviousTrack());
        // 66150 is 1.5 s * 44100. From 2 s, previous restarts item 1 instead of moving back an
        // entry.
        await("previous past 1.5 s restarts", () -> conn.getPositionInSamples() < 66150);
        assertEquals(id1, conn.getTrackId());
    }

    /** Item 1 is replaced after ~1 s (not recorded); item 2 plays to the end (recorded), then stops. */
    @Test
    public void lastTrackEndStopsAndIsRecordedInHistory() throws Exception {
        SQLiteDatabase ui = HistoryDbHelper.open(app);
        RequestHistory.setDatabase(ui);
        try {
            play(1);
            // 48000 samples is just over 1 s at 44100.
            await("item 1 played 1 s", () -> conn.getPositionInSamples() > 48000);
            conn.playNextTrack();
            // With no loop, the end of the last entry unloads the track, and the id becomes -1.
            await("item 2 ends and unloads", () -> conn.getTrackId() == -1);
            assertFalse(conn.isPlaying());
            assertEquals(-1, conn.getItemId());
            assertEquals(0, conn.getLengthInSamples());

            // The service must keep the database set here and not replace it with one of its own.
            assertTrue("the UI's database is kept", RequestHistory.getDatabase() == ui);
            Playlist recent = RequestHistory.getRecentTracks(app.getContentResolver());
            assertEquals(1, recent.tracks.size());
            assertEquals(id2, ((TrackInfo) recent.tracks.get(0)).id);
            Playlist most = RequestHistory.getMostRequestedTracks(app.getContentResolver());
            assertEquals(1, most.tracks.size());
        } finally {
            // The static database is cleared before it is closed, so that later tests cannot reach
            // a closed database.
            RequestHistory.setDatabase(null);
            ui.close();
        }
    }

    /** A play past 15 s counts without reaching the end; it takes real time, as the output paces it. */
    @Test
    public void playPastFifteenSecondsIsRecordedInHistory() throws Exception {
        // 18 s at 8000 Hz. Positions are still in 1/44100 s, so the wait below needs more than 16
        // * 44100 = 705600.
        File longer = Wav.write(new File(one.getParentFile(), "long.wav"), 18, 8000, 1, 440, "Long", "Ann", "Alpha");
        MediaStoreStub.scan(app);
        int id = mediaId(longer);
        SQLiteDatabase ui = HistoryDbHelper.open(app);
        RequestHistory.setDatabase(ui);
        try {
            assertTrue(conn.playTrack(id, "t", "a", 0, longer.getAbsolutePath(), 3));
            conn.setControl(1, 0, 1f);
            await("16 s played", () -> conn.getPositionInSamples() > 16 * 44100);
            // Replacing the long track ends its play, and that play is recorded in the history.
            play(1);
            run(100);
            Playlist recent = RequestHistory.getRecentTracks(app.getContentResolver());
            assertEquals(1, recent.tracks.size());
            assertEquals(id, ((TrackInfo) recent.tracks.get(0)).id);
        } finally {
            RequestHistory.setDatabase(null);
            ui.close();
        }
    }

    @Test
    public void loopWrapsFromLastToFirst() throws Exception {
        // With looping on, the end of item 2, the last entry, wraps to item 1.
        conn.setPlayLoop(true);
        play(2);
        await("wraps to item 1", () -> conn.getTrackId() == id1);
        assertEquals(1, conn.getItemId());
        assertTrue(conn.isPlaying());
    }

    @Test
    public void notificationNextAndClose() throws Exception {
        play(1);
        run(100);
        app.sendBroadcast(new Intent("com.brivirex.PlayerService.NEXT"));
        await("NEXT loads item 2", () -> conn.getTrackId() == id2);

        app.sendBroadcast(new Intent("com.brivirex.PlayerService.CLOSE"));
        // While a client is bound, CLOSE is passed on to the client's listener instead of stopping
        // the service.
        await("CLOSE reaches the client", () -> closes == 1);
        run(100);
        assertFalse(conn.isPlaying());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // with no client bound the service stops itself
        conn.stopPlayerService(true);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(conn));
        app.sendBroadcast(new Intent("com.brivirex.PlayerService.CLOSE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The count is still 1: the second CLOSE did not reach the unbound client.
        assertEquals(1, closes);
    }

    @Test
    public void missingFileGivesLoadErrorInFrame() throws Exception {
        play(1);
        run(100);
        // playTrack returns false for a path that does not exist, and the error then appears in
        // the frame together with the unloaded track id -1.
        assertFalse(conn.playTrack(id2, "t", "a", 0, new File(one.getParent(), "gone.wav").getAbsolutePath(), 2));
        await("error in frame", () -> conn.getError() != 0);
        assertEquals(-1, conn.getTrackId());
    }
}
