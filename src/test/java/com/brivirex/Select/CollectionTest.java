/*
 * Builds a small music folder of generated WAV tracks and PNG covers, launches the app on it, and
 * checks browsing the collection through the same touch events a user sends. Each test starts on
 * the artists page with eleven artists: Ann with three covered albums, Bob, Dora and eight
 * single-track artists. Tests find views by their visible text and climb to a typed ancestor. They
 * then inspect the ViewFlipper's current page, render a view to look for a cover colour, or read a
 * track list's rows. Text searches run on TrackListAdapter's executor, so settle waits for that
 * queue to drain before assertions read the list.
 */
package com.brivirex.Select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivirex.controls.SearchOverlay;
import com.brivirex.stubs.StartApp;
import com.brivirex.testutil.Wav;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Browsing the collection (tabs, artists, albums, genres, tracks), letter index, search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionTest {
    /**
     * A fresh folder for each test, so the library is rebuilt every time from the files written in
     * setUp.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SelectApp app;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        // Ann has three albums with covers (red, green, blue); ten more artists give the letter index
        // eleven initials, and the artist list more than a screen.
        track(music, "Ann/Alpha/01.wav", "Sunrise", "Ann", "Alpha", "Rock", "1");
        track(music, "Ann/Alpha/02.wav", "Sundown", "Ann", "Alpha", "Rock", "2");
        track(music, "Ann/Beta/01.wav", "Breeze", "Ann", "Beta", "Jazz", "1");
        track(music, "Ann/Gamma/01.wav", "Glow", "Ann", "Gamma", "Rock", "1");
        // Each cover.png goes into a folder that the track writes above have already made.
        // FileOutputStream does not create missing parent folders, so these calls must stay after
        // the tracks.
        cover(music, "Ann/Alpha", Color.RED);
        cover(music, "Ann/Beta", Color.GREEN);
        cover(music, "Ann/Gamma", Color.BLUE);
        // Bob's album gets no cover, and Delta is one of the two album names another test blanks
        // in the database.
        track(music, "Bob/Delta/01.wav", "Dusk", "Bob", "Delta", "Folk", "1");
        // Dora's title contains Alpha, the name of Ann's first album, so a search for Alpha
        // matches both a track and an album.
        track(music, "Dora/Field/01.wav", "Alpha Wave", "Dora", "Field", "Folk", "1");
        // Each of these artists gets one Folk track in its own folder, titled and tagged after the
        // artist. With Ann, Bob and Dora that makes eleven artists, the header count the search
        // tests expect after a reset.
        for (String artist : new String[] {"Cleo", "The Cats", "Finn", "Gale", "Gus", "Hal", "Ivy", "Jo"}) {
            track(music, artist + "/01.wav", artist + " Song", artist, artist + " Album", "Folk", "1");
        }
        // setUp returns only after launching on the folder and letting the app run 300 ms, so
        // tests read the artists page right away.
        app = StartApp.launch(music).get();
        StartApp.run(300);
    }

    @After
    public void tearDown() {
        // Stops the launched app so the next test's launch starts anew.
        StartApp.stop();
    }

    private static void track(File dir, String path, String title, String artist, String album, String genre,
            String no) throws Exception {
        // Every track gets the same audio arguments and year, and only the path and tags differ,
        // so the tests tell tracks apart by their tags alone.
        Wav.write(new File(dir, path), 0.2, 8000, 1, 440, title, artist, album, genre, "2020", no);
    }

    private static void cover(File dir, String album, int color) throws Exception {
        // A 4 x 4 bitmap erased to one colour has no other pixel value, so wherever the cover is
        // drawn, hasColor can look for that exact colour.
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, album + "/cover.png"))) {
            // PNG is lossless, so the colour comes back unchanged when the app decodes the file;
            // the quality argument does not apply to PNG.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private View view(int id) {
        return app.findViewById(id);
    }

    private ViewGroup page() {
        // The flipper's current child is the visible collection page; callers cast it further, to
        // ListView, when a tab is known to show a list.
        return (ViewGroup) ((ViewFlipper) view(Id.ViewFlipper)).getCurrentView();
    }

    /** The shown TextView under root with exactly this text, or null. */
    private static TextView text(View root, String s) {
        // Only shown views count, so rows under a collapsed header or on a hidden page are not
        // found. The match is on the whole text: "Alpha" does not match "Alpha Wave".
        if (root instanceof TextView && root.isShown() && s.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Depth first in child order; the first match ends the search, so with duplicates the
        // earliest view in that order is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Climbs from v through its parents to the first view of the given type, v itself included; a
     * null v, as from a failed text lookup, gives null.
     */
    private static <T> T parent(View v, Class<T> type) {
        while (v != null && !type.isInstance(v)) v = (View) v.getParent();
        return type.cast(v);
    }

    /** A finger tap on the view's centre, sent to the activity as the screen sends it. */
    private void tap(View v) throws Exception {
        // The centre comes from the on-screen position: a view at (100, 200) sized 80 x 40 is
        // tapped at (140, 220).
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // Down and up share the down time t and the up comes 50 ms later, well short of a long
        // press, so the view sees a plain click.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        app.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        app.dispatchTouchEvent(up);
        // Gives the app 400 ms to run after the tap, so page switches and list rebuilds are done
        // before the caller asserts.
        StartApp.run(400);
    }

    private void tapText(String s) throws Exception {
        // Searches the activity's whole window, not just the current page, and fails with the text
        // as message when no shown view carries it.
        TextView t = text(app.getWindow().getDecorView(), s);
        assertNotNull(s, t);
        tap(t);
    }

    private static boolean hasColor(View v, int color) {
        // Draws the view into an off-screen bitmap of its own size and scans every pixel for an
        // exact ARGB match, so a blended edge colour never counts.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                if (bmp.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    private void assertTab(int button) {
        // Exactly one tab is selected: the given button must be selected and each of the other
        // four not.
        int[] tabs = {Id.ShowArtists, Id.ShowAlbums, Id.ShowGenres, Id.ShowPlaylists, Id.ShowTracks};
        for (int id : tabs) assertEquals(id == button, view(id).isSelected());
    }

    @Test
    public void tabButtonsSwitchTheCollectionView() throws Exception {
        // Artists is the tab the app opens on.
        assertTab(Id.ShowArtists);
        assertNotNull(text(page(), "Bob"));

        tap(view(Id.ShowAlbums));
        assertTab(Id.ShowAlbums);
        assertEquals(Id.CoverList, page().getId());
        assertNotNull(text(page(), "Beta"));

        tap(view(Id.ShowGenres));
        assertTab(Id.ShowGenres);
        assertNotNull(text(page(), "Rock"));

        tap(view(Id.ShowPlaylists));
        assertTab(Id.ShowPlaylists);
        assertEquals(Id.ListView, page().getId());
        assertNotNull(text(page(), "Recently Added"));

        tap(view(Id.ShowTracks));
        assertTab(Id.ShowTracks);
        // The search field is shown while the tracks tab is up and hidden again on artists.
        assertTrue(view(Id.SearchText).isShown());
        // On the tracks tab each artist is a header row, found by climbing from Ann's name to an
        // AlbumHeaderView.
        assertNotNull(parent(text(page(), "Ann"), AlbumHeaderView.class));

        tap(view(Id.ShowArtists));
        assertTab(Id.ShowArtists);
        assertFalse(view(Id.SearchText).isShown());
        assertNotNull(text(page(), "Bob"));
    }

    @Test
    public void artistTileShowsCoversAndCountAndOpensItsTracks() throws Exception {
        ArtistItem ann = parent(text(page(), "Ann"), ArtistItem.class);
        // Info shows Ann's album count, 3, not her four tracks; for Bob, with one album, Info is
        // hidden.
        assertEquals("3", ((TextView) ann.findViewById(Id.Info)).getText().toString());
        View covers = ann.findViewById(Id.Image);
        // The artist image holds all three album covers, each checked by its colour.
        assertTrue(hasColor(covers, Color.RED) && hasColor(covers, Color.GREEN) && hasColor(covers, Color.BLUE));
        assertFalse(parent(text(page(), "Bob"), ArtistItem.class).findViewById(Id.Info).isShown());

        // Tapping an artist opens the tracks tab with her header already expanded, showing each of
        // her albums and tracks and none of Bob's.
        tap(ann);
        assertTab(Id.ShowTracks);
        AlbumHeaderView header = parent(text(page(), "Ann"), AlbumHeaderView.class);
        assertTrue(header.isExpanded());
        for (String s : new String[] {"Alpha", "Beta", "Gamma", "Sunrise", "Sundown", "Breeze", "Glow"}) {
            assertNotNull(s, text(page(), s));
        }
        assertNull(text(page(), "Dusk"));
    }

    @Test
    public void albumTileShowsCoverAndOpensItsTracks() throws Exception {
        tap(view(Id.ShowAlbums));
        AlbumItem beta = parent(text(page(), "Beta"), AlbumItem.class);
        assertTrue(hasColor(beta.findViewById(Id.Image), Color.GREEN));

        tap(beta);
        assertTab(Id.ShowTracks);
        // The album tile stays marked as selected after its tap.
        assertTrue(beta.isItemSelected());
        ListView list = (ListView) page();
        // getView with no view to reuse builds row 0 anew from the adapter, so this reads the
        // header's open state from the adapter, not from a recycled row.
        assertTrue(((AlbumHeaderView) list.getAdapter().getView(0, null, list)).isExpanded());
        // Breeze must sit inside the row that shows Beta, not merely somewhere on the page.
        assertNotNull(text(parent(text(list, "Beta"), AlbumItemView.class), "Breeze"));
    }

    @Test
    public void genreTileShowsItsAlbumCoversAndOpensItsTracks() throws Exception {
        tap(view(Id.ShowGenres));
        View covers = parent(text(page(), "Rock"), GenreItemView.class).findViewById(Id.Image);
        // Rock covers Alpha and Gamma only: red and blue are drawn, but not Beta's green, since
        // Beta is Jazz.
        assertTrue(hasColor(covers, Color.RED) && hasColor(covers, Color.BLUE) && !hasColor(covers, Color.GREEN));

        tapText("Rock");
        assertTab(Id.ShowTracks);
        // Tapping a genre runs a search: the field gets "Genre Rock", and the list has a header
        // naming the genre and only its tracks.
        assertEquals("Genre Rock", ((TextView) view(Id.SearchText)).getText().toString());
        assertNotNull(text(page(), "Tracks in Genre 'Rock'"));
        for (String s : new String[] {"Sunrise", "Sundown", "Glow"}) assertNotNull(s, text(page(), s));
        assertNull(text(page(), "Breeze"));
    }

    @Test
    public void headerExpandsAndCollapsesItsAlbums() throws Exception {
        tap(view(Id.ShowTracks));
        AlbumHeaderView bob = parent(text(page(), "Bob"), AlbumHeaderView.class);
        // Headers start collapsed, so Bob's track is hidden.
        assertNull(text(page(), "Dusk"));

        tap(bob.findViewById(Id.Title));
        assertTrue(bob.isExpanded());
        assertNotNull(text(page(), "Delta"));
        assertNotNull(text(page(), "Dusk"));

        tap(bob.findViewById(Id.Title));
        assertFalse(bob.isExpanded());
        assertNull(text(page(), "Dusk"));

        // Bob left open while the list is rebuilt (here by a search and its reset): opening Ann
        // keeps every header, with Ann's albums right below it.
        ListView list = (ListView) page();
        // One title and comma per header, every header collapsed; the expected string below only
        // splices Ann's albums in after "Ann,".
        String headers = rows(list);
        tap(bob.findViewById(Id.Title));
        tap(view(Id.SearchText));
        type(((TextView) view(Id.SearchText)).onCreateInputConnection(new EditorInfo()), "Alpha");
        tap(view(Id.SearchReset));
        // A second settle waits for the search that the reset starts before Ann is opened.
        settle();
        tap(parent(text(page(), "Ann"), AlbumHeaderView.class).findViewById(Id.Title));
        // For example "Ann,Bob," must become "Ann,+Alpha,+Beta,+Gamma,Bob,". With no "+Delta," in
        // the expectation, Bob's open state does not survive the search and reset.
        assertEquals(headers.replace("Ann,", "Ann,+Alpha,+Beta,+Gamma,"), rows(list));
    }

    @Test
    public void albumsWithAnEmptyNameOrNoneStillList() throws Exception {
        // Blanks Delta's name and nulls Field's directly in the media database; the albums tab
        // must still list, with Beta as proof.
        SQLiteDatabase media = PlaylistTestUi.media();
        media.execSQL("UPDATE albums SET album = '' WHERE album = 'Delta'");
        media.execSQL("UPDATE albums SET album = NULL WHERE album = 'Field'");
        tap(view(Id.ShowAlbums));
        assertNotNull(text(page(), "Beta"));

        // Dora's track has no album: it stands on its own under her header, and in a search.
        tap(view(Id.ShowTracks));
        tap(parent(text(page(), "Dora"), AlbumHeaderView.class).findViewById(Id.Title));
        // Opening Dora's header shows her track by its title, though its album has no name.
        assertNotNull(text(page(), "Alpha Wave"));
        tap(view(Id.SearchText));
        type(((TextView) view(Id.SearchText)).onCreateInputConnection(new EditorInfo()), "Dora");
        // A search by her name finds the same track.
        assertNotNull(text(page(), "Alpha Wave"));
    }

    /** The list's rows: header titles, and "+" and the title for each album row. */
    private static String rows(ListView list) {
        // Each position is built fresh through getView with no view to reuse. Headers add their
        // title and a comma, album rows a plus, the album title and a comma, and other rows, such
        // as tracks, add nothing; Ann opened gives "Ann,+Alpha,+Beta,+Gamma,".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof AlbumHeaderView) s.append(((AlbumHeaderView) row).getTitle()).append(',');
            if (row instanceof AlbumItemView) s.append('+').append(((AlbumItemView) row).getAlbumTitle()).append(',');
        }
        return s.toString();
    }

    private TextView key(String s) {
        // Keys live in the letter-index popup held in SearchOverlay's static field, so the popup
        // must be showing; a missing key fails with its text.
        TextView t = text(SearchOverlay.popup.getContentView(), s);
        assertNotNull(s, t);
        return t;
    }

    private View back() {
        // The back button inside the same popup: it returns from names to letters, or closes the
        // popup when it is on the letters.
        return SearchOverlay.popup.getContentView().findViewById(Id.BackButton);
    }

    @Test
    public void letterIndexScrollsToTheFirstMatch() throws Exception {
        // The artists page, kept so its scroll can be checked after the popup is used.
        ListView list = (ListView) page();
        tap(view(Id.SearchButton));
        // Letter J scrolls the artist list away from its top and turns the popup to the names
        // under J, where "Jo " must appear.
        tap(key("J"));
        assertTrue(list.getFirstVisiblePosition() > 0);
        // text() sees only rows the list holds as children, so null means The Cats is not among
        // the rows now laid out.
        assertNull(text(page(), "The Cats"));
        key("Jo ");

        tap(back());
        tap(key("T"));
        // Choosing a name closes the popup and marks that artist's tile as selected.
        tap(key("The Cats "));
        assertFalse(SearchOverlay.popup.isShowing());
        assertTrue(parent(text(page(), "The Cats"), ArtistItem.class).isItemSelected());

        tap(view(Id.SearchButton));
        tap(back());
        assertFalse(SearchOverlay.popup.isShowing());
    }

    /** Types key by key, as fast as a user, then waits for the last search to reach the list. */
    private void type(InputConnection ic, String s) throws Exception {
        // Each character is committed on its own, 50 ms apart, so the adapter sees a run of
        // growing partial queries: "A", "Al", and so on up to "Alpha".
        for (char c : s.toCharArray()) {
            ic.commitText(String.valueOf(c), 1);
            StartApp.run(50);
        }
        settle();
    }

    private static void settle() throws Exception {
        // Polls every 10 ms until the executor has completed as many tasks as were submitted, then
        // gives 100 ms more for results to reach the list. ThreadPoolExecutor's counts are
        // approximate, so this wait is best effort.
        ThreadPoolExecutor searches = (ThreadPoolExecutor) TrackListAdapter.executor;
        while (searches.getCompletedTaskCount() < searches.getTaskCount()) Thread.sleep(10);
        StartApp.run(100);
    }

    @Test
    public void textSearchFiltersTracksAsTheUserTypes() throws Exception {
        tap(view(Id.ShowTracks));
        TextView field = (TextView) view(Id.SearchText);
        InputMethodManager keyboard = app.getSystemService(InputMethodManager.class);
        // Tapping the field focuses it and raises the soft keyboard, and the header view hides
        // while the user types.
        tap(field);
        assertTrue(field.hasFocus());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(view(Id.Header).isShown());

        InputConnection ic = field.onCreateInputConnection(new EditorInfo());
        type(ic, "Alpha");
        ListView list = (ListView) page();
        // "Alpha" leaves three rows: the query header, Dora's track Alpha Wave, and Ann's album
        // Alpha with its two tracks, all three laid out as children.
        assertEquals(3, list.getCount());
        assertEquals("Tracks with 'Alpha'", ((PlaylistHeader) list.getChildAt(0)).getName());
        assertEquals("Alpha Wave", ((TrackListItemView) list.getChildAt(1)).getTrack().title);
        AlbumItemView album = (AlbumItemView) list.getChildAt(2);
        assertEquals("Alpha", album.getAlbumTitle());
        assertEquals(2, album.getNumTracks());

        // Reset empties the field, hides itself and brings back the artist headers.
        tap(view(Id.SearchReset));
        settle();
        assertEquals("", field.getText().toString());
        assertFalse(view(Id.SearchReset).isShown());
        assertNotNull(parent(text(page(), "Gus"), AlbumHeaderView.class));

        // The keyboard's search action ends input: focus and keyboard go and the header returns.
        ic.performEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartApp.run(100);
        assertFalse(field.hasFocus());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(view(Id.Header).isShown());

        tap(view(Id.SearchButton));
        assertTrue(field.hasFocus());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Back while searching only drops focus and keyboard; the activity keeps running.
        app.onBackPressed();
        assertFalse(field.hasFocus());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(app.isFinishing());
    }

    @Test
    public void queryWithoutMatchShowsOnlyItsHeader() throws Exception {
        tap(view(Id.ShowTracks));
        TextView field = (TextView) view(Id.SearchText);
        tap(field);
        InputConnection ic = field.onCreateInputConnection(new EditorInfo());
        type(ic, "zzz");
        ListView list = (ListView) page();
        // A query with no match still lists its header row, one row in all, and keeps the reset
        // button shown.
        assertEquals(1, list.getCount());
        assertEquals("Tracks with 'zzz'", ((PlaylistHeader) list.getChildAt(0)).getName());
        assertTrue(view(Id.SearchReset).isShown());

        // Deleting the three characters before the cursor empties the query: the reset hides and
        // the list returns to the eleven artist headers.
        ic.deleteSurroundingText(3, 0);
        settle();
        assertFalse(view(Id.SearchReset).isShown());
        assertEquals(11, list.getCount());
    }
}
