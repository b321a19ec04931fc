/*
 * Robolectric tests that launch the app on four generated tracks through PlaylistTestUi and drive
 * it with holds, releases, taps and double taps, as a finger would. After each gesture they check
 * the queue's titles and labels, the saved playlist files and the rows shown in the collection.
 * Overlay actions are chosen by their numeric id, and ui.actions() reports which ids the overlay
 * offered for the held item. Saved playlists are checked by reading their files back from external
 * storage, not only through the views. Each test launches its own app, and tearDown stops it
 * afterwards.
 */
package com.brivirex.Select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.brivirex.engine.Playlist;
import com.brivirex.engine.TrackInfo;
import com.brivirex.stubs.StartApp;
import com.brivirex.testutil.Wav;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The item overlay, the play queue, saved and smart playlists, driven by touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistJobsTest {
    /**
     * Each test gets a new temporary music folder that launch fills with WAV files, and JUnit
     * deletes it after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the app a test launched is stopped
        // before the next test launches its own.
        StartApp.stop();
    }

    private static File saved(String name) {
        // The path the test expects a playlist saved under the name to have. For example, "Mix"
        // becomes Select/Playlists/Mix.playlist under external storage.
        return new File(Environment.getExternalStorageDirectory(), "Select/Playlists/" + name + ".playlist");
    }

    private static String fileTitles(File file) {
        Playlist p = new Playlist();
        // Loading goes through a fresh Playlist, and the test fails at once if loading returns
        // false, so a missing or unreadable file never reads as an empty list.
        assertTrue(p.loadFromFile(file));
        StringBuilder s = new StringBuilder();
        // The separator is skipped while the builder is still empty, so three tracks give
        // "One,Two,Three" with no leading comma. Each entry is cast to TrackInfo.
        for (Object t : p.tracks) s.append(s.length() == 0 ? "" : ",").append(((TrackInfo) t).title);
        return s.toString();
    }

    private static String rows(PlaylistTestUi ui) {
        StringBuilder s = new StringBuilder();
        // Only shown TrackItem views inside the collection are collected, in view-tree order,
        // because all() drops views that are not shown.
        for (TrackItem t : PlaylistTestUi.all(ui.app.findViewById(Id.Collection), TrackItem.class)) {
            s.append(s.length() == 0 ? "" : ",").append(t.getTrack().title);
        }
        return s.toString();
    }

    /** Types into the open input dialog and presses one of its buttons. */
    private static Dialog answer(String text, int button) throws Exception {
        // The most recent dialog is used, so this must be called right after the step that opened
        // the input dialog; its first EditText receives the text.
        Dialog d = ShadowDialog.getLatestDialog();
        PlaylistTestUi.all(d.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        d.findViewById(button).performClick();
        // The app runs on for 300 ms before the dialog is returned, so callers see the effect of
        // the button, for example that Cancel stopped the dialog showing.
        StartApp.run(300);
        return d;
    }

    /**
     * Covers each overlay action on artists, genres, albums and tracks, plus double taps, checking
     * how the queue changes with each one.
     */
    @Test
    public void itemOverlayRunsTheActionReleasedOn() throws Exception {
        PlaylistTestUi ui = PlaylistTestUi.launch(tmp.newFolder("music"));
        ui.hold(ui.find(ArtistItem.class, "Ann"));
        // "1236" means the overlay shows the buttons with ids 1, 2, 3 and 6, in window order, for
        // an artist.
        assertEquals("1236", ui.actions());
        // With the queue empty, action 3 fills it with the artist's three tracks in track-number
        // order.
        ui.releaseOn(3);
        assertEquals("One,Two,Three", ui.titles());

        // Play: a new playlist named after the item, first track playing.
        ui.hold(ui.find(ArtistItem.class, "Bob"));
        ui.releaseOn(1);
        assertEquals("Four", ui.titles());
        assertEquals("Bob", ui.queue().getPlaylistName());
        // Action 1 replaced the queue with the single track Four, so the player's track id must
        // equal that of row 0.
        assertEquals(ui.row(0).getTrackId(), ui.player().getTrackId());

        // Next in playlist: after the playing entry, in order.
        ui.click(Id.ShowGenres);
        ui.hold(ui.find(GenreItemView.class, "Rock"));
        ui.releaseOn(2);
        // The three Rock tracks go in right after the playing row 0, which gives Four followed by
        // One,Two,Three.
        assertEquals("Four,One,Two,Three", ui.titles());

        ui.click(Id.ShowArtists);
        ui.hold(ui.find(ArtistItem.class, "Bob"));
        // Action 6 switches the collection to the Tracks tab, and find throws unless the album
        // Beta is shown there.
        ui.releaseOn(6);
        assertTrue(ui.app.findViewById(Id.ShowTracks).isSelected());
        ui.find(AlbumItemView.class, "Beta");

        // A double tap plays the track; the entry after the playing one is that track, so it is reused.
        ui.tap(ui.find(AlbumHeaderView.class, "Ann"));
        ui.doubleTap(ui.find(TrackItemView.class, "One"));
        assertEquals("Four,One,Two,Three", ui.titles());
        // Item ids are compared rather than track ids, which checks that the player is on the
        // existing entry at row 1 itself.
        assertEquals(ui.row(1).getItemId(), ui.player().getItemId());

        ui.hold(ui.find(TrackItemView.class, "Three"));
        // Action 4 on a track opens a dialog whose texts include the title. The dialog is
        // dismissed before the next gesture.
        ui.releaseOn(4);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(PlaylistTestUi.texts(info.getWindow().getDecorView()).contains("Three"));
        info.dismiss();

        // A double tap on an album's cover replaces the queue with the album's tracks and gives
        // the queue the album's name.
        ui.doubleTap(ui.find(AlbumItemView.class, "Alpha").findViewById(Id.Cover));
        assertEquals("One,Two,Three", ui.titles());
        assertEquals("Alpha", ui.queue().getPlaylistName());
    }

    @Test
    public void collectionItemsDropIntoTheQueue() throws Exception {
        PlaylistTestUi ui = PlaylistTestUi.launch(tmp.newFolder("music"));
        ui.hold(ui.find(ArtistItem.class, "Ann"));
        ui.releaseOn(3);
        ui.hold(ui.find(ArtistItem.class, "Bob"));
        // The drop lands on a row's cover, not on an overlay button, so the held artist's track
        // goes in before that row: Four ends up at index 1.
        ui.releaseAt(ui.row(1).findViewById(Id.Cover));
        assertEquals("One,Four,Two,Three", ui.titles());

        // Collapsed: hovering the playlist button expands the panel, and the button moves with the
        // panel's edge; dropping on it there adds.
        ui.click(Id.SwitchPlaylistInfo);
        // The panel is expanded at launch, as the cancel test also checks, so this single click
        // leaves it collapsed.
        assertFalse(ui.main().isPlaylistExpanded());
        ui.hold(ui.find(ArtistItem.class, "Bob"));
        View button = ui.app.findViewById(Id.PlaylistInfoExpand);
        // The centre is read before the hover and kept, so the later check can measure how far the
        // button has moved.
        int[] c = PlaylistTestUi.center(button);
        ui.moveTo(c[0], c[1]);
        assertTrue(ui.main().isPlaylistExpanded());
        StartApp.run(700);
        // After 700 ms the button's centre must lie to the left of where it was when the hover
        // began.
        assertTrue(PlaylistTestUi.center(button)[0] < c[0]);
        ui.releaseAt(button);
        // The release on the moved button appends Four at the end of the queue.
        assertEquals("One,Four,Two,Three,Four", ui.titles());
    }

    @Test
    public void queueRowsPlayMoveAndGo() throws Exception {
        PlaylistTestUi ui = PlaylistTestUi.launch(tmp.newFolder("music"));
        ui.hold(ui.find(ArtistItem.class, "Ann"));
        ui.releaseOn(3);
        // labels() joins the bar label and the collection header label. (0/3) means no entry is
        // playing in a three-track queue.
        assertEquals("Playlist(0/3) Playlist(0/3)", ui.labels());

        ui.tap(ui.row(1).findViewById(Id.Cover));
        assertEquals(ui.row(1).getTrackId(), ui.player().getTrackId());
        assertTrue(ui.row(1).isActive());
        assertFalse(ui.row(0).isActive());
        // The position is 1-based, so playing row 1 reads 2/3, and only that row is marked active.
        assertEquals("Playlist(2/3) Playlist(2/3)", ui.labels());

        ui.hold(ui.row(0).findViewById(Id.DragHandle));
        // Row 0 is dragged by its handle onto row 2, which moves One to the end of the queue.
        ui.releaseAt(ui.row(2));
        assertEquals("Two,Three,One", ui.titles());
        // The playing Two is now at index 0 and the label reads 1/3, so the position follows the
        // entry, not its old index.
        assertEquals("Playlist(1/3) Playlist(1/3)", ui.labels());

        ui.hold(ui.row(2).findViewById(Id.Title));
        // A held queue row offers ids 4, 6 and 5 in that window order. Action 5 removes the held
        // row, which here is One.
        assertEquals("465", ui.actions());
        ui.releaseOn(5);
        assertEquals("Two,Three", ui.titles());
    }

    @Test
    public void playlistPopupSavesRenamesAndClears() throws Exception {
        PlaylistTestUi ui = PlaylistTestUi.launch(tmp.newFolder("music"));
        ui.hold(ui.find(ArtistItem.class, "Ann"));
        // Action 1 names the queue after the artist, and the save dialog then offers that name as
        // its default text.
        ui.releaseOn(1);

        ui.click(Id.PlaylistMenu);
        ui.popup(1);
        assertEquals("Ann", ((com.brivirex.controls.InputDialog) ShadowDialog.getLatestDialog()).getInputText());
        answer("Mix", Id.PositiveButton);
        // Saving writes the file with the queue's three titles, and the labels take the new name.
        assertEquals("One,Two,Three", fileTitles(saved("Mix")));
        // The position stays at 1/3 because One is still playing after action 1.
        assertEquals("Mix(1/3) Mix(1/3)", ui.labels());
        ui.click(Id.ShowPlaylists);
        // find throws unless a PlaylistHeader showing Mix is visible on the Playlists tab.
        ui.find(PlaylistHeader.class, "Mix");

        ui.click(Id.PlaylistMenu);
        ui.popup(2);
        answer("Party", Id.PositiveButton);
        assertEquals("Party(1/3) Party(1/3)", ui.labels());
        // Popup button 2 renames only the queue: the label becomes Party, while the folder still
        // holds just Mix.playlist.
        assertEquals("[Mix.playlist]", Arrays.toString(saved("Mix").getParentFile().list()));

        ui.click(Id.PlaylistMenu);
        ui.popup(3);
        assertEquals("", ui.titles());
        // Button 3 empties the queue and resets the name to Playlist and the counts to 0/0.
        assertEquals("Playlist(0/0) Playlist(0/0)", ui.labels());
    }

    @Test
    public void queueSurvivesARestart() throws Exception {
        File music = tmp.newFolder("music");
        PlaylistTestUi ui = PlaylistTestUi.launch(music);
        ui.hold(ui.find(ArtistItem.class, "Ann"));
        ui.releaseOn(1);
        // The music folder is kept across the stop, so the second launch scans the same files.
        StartApp.stop();

        ui = PlaylistTestUi.launch(music);
        assertEquals("One,Two,Three", ui.titles());
        // The queue and its name come back after the relaunch, but the position reads 0/3, so no
        // entry is playing.
        assertEquals("Ann(0/3) Ann(0/3)", ui.labels());
        assertTrue(ui.queue().loadFrom(new File(Environment.getExternalStorageDirectory(), "Select/current.playlist")));
        // Loading current.playlist returns true and appends its entries after the restored ones,
        // so all three titles appear twice.
        assertEquals("One,Two,Three,One,Two,Three", ui.titles());
    }

    @Test
    public void savedPlaylistsPlayAndAreEdited() throws Exception {
        PlaylistTestUi ui = PlaylistTestUi.launch(tmp.newFolder("music"));
        ui.hold(ui.find(ArtistItem.class, "Ann"));
        ui.releaseOn(3);
        // The playlist is saved directly, without the popup. Mix holds One,Two,Three, and Four is
        // then added only to the queue.
        ui.panel().savePlaylist("Mix");
        ui.hold(ui.find(ArtistItem.class, "Bob"));
        ui.releaseOn(3);

        ui.click(Id.ShowPlaylists);
        PlaylistHeader mix = ui.find(PlaylistHeader.class, "Mix");
        ui.tap(ui.find(SmartPlaylistHeader.class, "Recently Added"));
        // Tapping the smart header first shows that Mix starts out collapsed.
        assertFalse(mix.isExpanded());
        ui.tap(mix);
        assertTrue(mix.isExpanded());
        // Once expanded, rows() lists Mix's tracks as they appear under its header.
        assertEquals("One,Two,Three", rows(ui));

        ui.hold(ui.find(TrackItem.class, "Two"));
        ui.releaseOn(5);
        // Action 5 on a track of the expanded playlist rewrites the playlist's file itself, and
        // the shown rows follow.
        assertEquals("One,Three", fileTitles(new File(mix.filePath)));
        assertEquals("One,Three", rows(ui));

        // A queue row dragged onto a track goes in after it.
        ui.hold(ui.row(3).findViewById(Id.Title));
        // Row 3 of the queue is Four, the track added from the second artist.
        ui.releaseAt(ui.find(TrackItem.class, "One"));
        assertEquals("One,Four,Three", fileTitles(new File(mix.filePath)));
        assertEquals("One,Four,Three", rows(ui));
        // A track dropped on the one right above it stays after it.
        ui.hold(ui.find(TrackItem.class, "Three"));
        ui.releaseAt(ui.find(TrackItem.class, "Four"));
        assertEquals("One,Four,Three", fileTitles(new File(mix.filePath)));

        ui.hold(mix);
        // A saved playlist header offers ids 1, 2, 3 and 5.
        assertEquals("1235", ui.actions());
        // Action 3 appends the playlist's three entries after the four-track queue.
        ui.releaseOn(3);
        assertEquals("One,Two,Three,Four,One,Four,Three", ui.titles());
        ui.hold(mix);
        // Action 1 replaces the queue with the playlist and gives the queue its name.
        ui.releaseOn(1);
        assertEquals("One,Four,Three", ui.titles());
        assertEquals("Mix", ui.queue().getPlaylistName());
        ui.hold(mix);
        // Action 5 deletes the file. The tab then shows three SmartPlaylistHeader views and three
        // PlaylistHeader views.
        ui.releaseOn(5);
        assertFalse(new File(mix.filePath).exists());
        assertEquals(3, PlaylistTestUi.all(ui.app.findViewById(Id.Collection), SmartPlaylistHeader.class).size());
        assertEquals(3, PlaylistTestUi.all(ui.app.findViewById(Id.Collection), PlaylistHeader.class).size());
    }

    @Test
    public void smartPlaylistsListAddedAndPlayedTracks() throws Exception {
        File music = tmp.newFolder("music");
        // Two one-second tracks are added to the four from launch, so each can play to its end
        // within the waiting loop below.
        Wav.write(new File(music, "Cy/1.wav"), 1, 8000, 1, 440, "Short", "Cy", "Gamma", "Pop", "2021", "1");
        Wav.write(new File(music, "Cy/2.wav"), 1, 8000, 1, 440, "Brief", "Cy", "Gamma", "Pop", "2021", "2");
        PlaylistTestUi ui = PlaylistTestUi.launch(music);
        SQLiteDatabase media = PlaylistTestUi.media();
        // date_added counts seconds, so 2 * 86400 sets Three back two days.
        media.execSQL("UPDATE audio SET date_added = date_added - 2 * 86400 WHERE title = 'Three'");
        // Four is set back forty days and is absent from Recently Added, while Three is listed
        // last.
        media.execSQL("UPDATE audio SET date_added = date_added - 40 * 86400 WHERE title = 'Four'");

        ui.click(Id.ShowPlaylists);
        SmartPlaylistHeader added = ui.find(SmartPlaylistHeader.class, "Recently Added");
        ui.tap(added);
        assertEquals("One,Two,Short,Brief,Three", rows(ui));
        assertTrue(PlaylistTestUi.texts(added).contains("5 Tracks"));
        // Age labels put the number and the unit on separate lines, so Three reads "2\ndays".
        assertTrue(PlaylistTestUi.texts(ui.find(TrackItem.class, "Three")).contains("2\ndays"));
        assertTrue(PlaylistTestUi.texts(ui.find(TrackItem.class, "Short")).contains("0\nmins"));

        // Short plays alone; Brief goes in before it (nothing plays), so Short follows again.
        for (String title : new String[] {"Short", "Brief"}) {
            ui.doubleTap(ui.find(TrackItem.class, title));
            // The loop waits up to 50 × 100 ms for playback to end, which shows as a player track
            // id of -1.
            for (int i = 0; i < 50 && ui.player().getTrackId() != -1; i++) StartApp.run(100);
        }
        assertEquals("Brief,Short", ui.titles());
        ui.tap(ui.find(SmartPlaylistHeader.class, "Recently Played"));
        assertEquals("Short,Brief", rows(ui));
        assertTrue(PlaylistTestUi.texts(ui.find(TrackItem.class, "Brief")).contains("0\nmins"));
        ui.tap(ui.find(SmartPlaylistHeader.class, "Most Played"));
        assertEquals("Short,Brief", rows(ui));
        // Short played twice and Brief once, so Most Played lists Short first with "2 plays", and
        // Brief gets the singular "1 play".
        assertTrue(PlaylistTestUi.texts(ui.find(TrackItem.class, "Short")).contains("2\nplays"));
        assertTrue(PlaylistTestUi.texts(ui.find(TrackItem.class, "Brief")).contains("1\nplay"));
    }

    @Test
    public void cancelAndDropsOutsideChangeNothing() throws Exception {
        PlaylistTestUi ui = PlaylistTestUi.launch(tmp.newFolder("music"));
        ui.hold(ui.find(ArtistItem.class, "Ann"));
        ui.releaseOn(3);

        ui.click(Id.PlaylistMenu);
        ui.popup(1);
        // answer returns the dialog, so the effect of Cancel is checked as the dialog no longer
        // showing.
        assertFalse(answer("Mix", Id.NegativeButton).isShowing());
        ui.click(Id.PlaylistMenu);
        ui.popup(2);
        assertFalse(answer("Party", Id.NegativeButton).isShowing());
        // Neither cancelled dialog leaves anything behind: there is no Mix file, and the queue
        // keeps its default name.
        assertFalse(saved("Mix").exists());
        assertEquals("Playlist(0/3) Playlist(0/3)", ui.labels());

        ui.hold(ui.find(ArtistItem.class, "Bob"));
        // The release at (150, 10) hits no overlay button and no drop target, so no action runs,
        // the queue is unchanged and the panel stays expanded.
        ui.releaseAt(150, 10);
        assertEquals("", ui.actions());
        assertEquals("One,Two,Three", ui.titles());
        assertTrue(ui.main().isPlaylistExpanded());
    }
}
