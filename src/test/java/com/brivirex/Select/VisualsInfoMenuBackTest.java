/*
 * Robolectric tests for the visuals screen, the track info dialog, the app menu's About,
 * Preferences and Rescan entries, and Back. setUp writes two 20-second tones before each test.
 * Helpers look tracks up by title in the media store, play them through the activity, run menu
 * items through the latest PopupMenu, and tap a window by feeding DOWN and UP events to its
 * dispatchTouchEvent. Private fields of the visuals view are read by reflection to check the
 * renderer's spectrum and the track overlay. Looper idling and StartApp.run move time forward so
 * timeouts and animations finish before each assertion.
 */
package com.brivirex.Select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brivirex.controls.FftView;
import com.brivirex.controls.OverlayMenu;
import com.brivirex.controls.ProgressDialog;
import com.brivirex.engine.TrackInfo;
import com.brivirex.stubs.StartApp;
import com.brivirex.testutil.Wav;

import java.io.File;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** Visuals, track info, the app menu (About, Preferences, Rescan music) and Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualsInfoMenuBackTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SelectApp app;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        Wav.write(new File(music, "Dawn/01.wav"), 20, 8000, 1, 440, "Morning", "Dawn Chorus", "First Light", "Ambient", "2020", "1");
        Wav.write(new File(music, "Dawn/02.wav"), 20, 8000, 1, 660, "Noon", "Dawn Chorus", "First Light", "Ambient", "2020", "2");
        // The launched activity is kept in app for every helper and test; tearDown stops it.
        app = StartApp.launch(music).get();
    }

    @After
    public void tearDown() {
        StartApp.stop();
    }

    // ---- helpers ----

    private TrackInfo track(String title) {
        // Only the _id column is queried, and the test fails if no row has the title. The id is
        // then used to load the full TrackInfo.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "title = ?", new String[] {title}, null);
        assertTrue(c.moveToFirst());
        TrackInfo t = TrackInfo.getTrackById(app.getContentResolver(), c.getInt(0));
        c.close();
        return t;
    }

    /** Plays the track as overlay action 1 on a track does. */
    private void play(String title) throws Exception {
        app.playTrack(track(title));
        StartApp.run(600);
    }

    private void menu(int id) {
        app.findViewById(Id.SwitchAbout).performClick();
        // SwitchAbout opens the menu as a PopupMenu. The latest one is fetched and the item is run
        // by its id; the assertion fails if no item handled that id.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().performIdentifierAction(id, 0));
    }

    /** A tap through a window's dispatchTouchEvent (the Activity's or a dialog's). */
    private static void tap(Predicate<MotionEvent> window, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events carry the same time, so the tap has no duration. The window's return value
        // is ignored.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            window.test(e);
            e.recycle();
        }
    }

    private View content() {
        // The first child of the content frame shows which screen is current, the library or the
        // visuals.
        return ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean hasText(View v, String s) {
        // contentEquals compares characters, so styled text also matches, and unlike find() hidden
        // views count too.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    private SearchPanel collection() {
        // The collection frame's first child is the SearchPanel whose overlayManager and tabs the
        // tests use.
        return (SearchPanel) ((ViewGroup) app.findViewById(Id.Collection)).getChildAt(0);
    }

    // ---- jobs ----

    @Test
    public void visualsShowSpectrumAndTrackOverlayAndATouchLeaves() throws Exception {
        play("Morning");
        app.findViewById(Id.SwitchVisuals).performClick();
        StartApp.run(600);
        VisualsView visuals = app.getGlView();
        // After the click the GL view has taken the library's place as the content.
        assertSame(visuals, content());
        // Frames feed the renderer the spectrum of the playing tone.
        float[] spectrum = ReflectionHelpers.getField(ReflectionHelpers.getField(visuals, "renderer"), "spectrum");
        float sum = 0;
        for (float f : spectrum) sum += f;
        // The renderer's private spectrum array must sum to more than zero, so the frames fed it
        // at least one band from the playing tone.
        assertTrue(sum > 0);
        // The track overlay, in its own window, shows the playing track...
        View overlay = ReflectionHelpers.getField(visuals, "overlay");
        assertTrue(overlay.isAttachedToWindow());
        assertEquals("Morning", text(overlay, Id.TrackTitle));
        assertEquals("Dawn Chorus", text(overlay, Id.TrackArtist));
        assertEquals(View.VISIBLE, visuals.frame.getVisibility());
        // ...and hides once its count of 300 updates has run out.
        for (int i = 0; i < 300; i++) visuals.update();
        StartApp.run(1200);
        assertEquals(View.GONE, visuals.frame.getVisibility());
        // A track change shows it again.
        play("Noon");
        assertEquals("Noon", text(overlay, Id.TrackTitle));
        assertEquals(View.VISIBLE, visuals.frame.getVisibility());
        // A touch returns to the main screen and removes the overlay window.
        tap(app::dispatchTouchEvent, 400, 300);
        StartApp.run(100);
        assertSame(app.library, content());
        assertFalse(overlay.isAttachedToWindow());
    }

    @Test
    public void trackInfoShowsTheTrackFlipsAndCloses() throws Exception {
        play("Morning");
        SelectionController controller = collection().overlayManager;
        PlayerTrackItem item = (PlayerTrackItem) app.findViewById(Id.TrackItem);
        // The listener is built by hand and onSelected(4) is called directly, the same action as
        // overlay button 4, without a gesture.
        new PlayerTrackMenuListener(controller, item, collection()).onSelected(4);
        StartApp.run(900);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View info = controller.trackMenu;
        assertEquals("Morning", text(info, Id.Title));
        assertEquals("Dawn Chorus", text(info, Id.Artist));
        assertEquals("First Light", text(info, Id.Album));
        assertEquals("2020", text(info, Id.Year));
        assertEquals("Ambient", text(info, Id.Genre));
        // Composer and its label are hidden because Wav.write is given no composer.
        assertEquals(View.GONE, info.findViewById(Id.Composer).getVisibility());
        assertEquals(View.GONE, info.findViewById(Id.ComposerLabel).getVisibility());
        // The 20 in setUp's Wav.write call for this track shows here as "00:20".
        assertEquals("00:20", text(info, Id.Duration));
        assertTrue(text(info, Id.Location).endsWith("Music/Dawn/01.wav"));
        // A touch on the panel flips it to the back cover.
        ViewAnimator frame = (ViewAnimator) info.findViewById(Id.Frame);
        int[] at = new int[2];
        frame.getLocationOnScreen(at);
        // The tap lands 20 px inside the top-left corner of the frame, on the panel. Displayed
        // child 1 is the back cover.
        tap(dialog::dispatchTouchEvent, at[0] + 20, at[1] + 20);
        assertEquals(1, frame.getDisplayedChild());
        // Back closes it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StartApp.run(1200);
        assertFalse(dialog.isShowing());
        // Opened again, it shows its panel; a touch outside the panel closes it.
        new PlayerTrackMenuListener(controller, item, collection()).onSelected(4);
        StartApp.run(900);
        // The dialog and frame fetched earlier are checked again, so reopening shows the same
        // objects.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The point (5, 5) lies outside the panel, so this tap closes the dialog.
        tap(dialog::dispatchTouchEvent, 5, 5);
        StartApp.run(1200);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutOpensItsLinksAndClosesOnATouchOutside() throws Exception {
        menu(Id.about);
        // Idling the main looper runs the work the menu item posted, so the About dialog is
        // showing before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(Id.Buy).getVisibility());
        int[] links = {Id.MoreInfo, Id.BrivirexLogo, Id.FFmpegLGPL};
        for (int id : links) {
            dialog.findViewById(id).performClick();
            // Each click must start one ACTION_VIEW activity with data, and each call takes the
            // next started intent, so every link is checked on its own intent.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertNotNull(intent.getData());
        }
        View decor = dialog.getWindow().getDecorView();
        View frame = dialog.findViewById(Id.AboutFrame);
        int[] at = new int[2];
        frame.getLocationOnScreen(at);
        // The frame is narrower than the decor, which leaves room for a touch outside it.
        assertTrue(frame.getWidth() < decor.getWidth());
        // A tap 4 px inside the frame keeps the dialog open; one 10 px to the left of the frame
        // closes it.
        tap(dialog::dispatchTouchEvent, at[0] + 4, at[1] + 4);
        assertTrue(dialog.isShowing());
        tap(dialog::dispatchTouchEvent, at[0] - 10, at[1] + 4);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void preferencesAreStoredAndTakeEffectWhenTheSettingsClose() throws Exception {
        // At start the defaults apply: overlay animation on, screen kept on and dimmed.
        WindowManager.LayoutParams window = app.getWindow().getAttributes();
        assertTrue(OverlayMenu.enabled);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A brightness strictly between 0 and 1 is the dimmed default level.
        assertTrue(window.screenBrightness > 0 && window.screenBrightness < 1);

        menu(Id.preferences);
        shadowOf(Looper.getMainLooper()).idle();
        // The settings fragment takes the content frame, and the library is hidden while it is
        // shown.
        PreferenceFragment settings = (PreferenceFragment) app.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(settings instanceof SettingsFragment);
        assertTrue(settings.isVisible());
        assertEquals(View.GONE, app.library.getVisibility());
        ((CheckBoxPreference) settings.findPreference("overlayAnimate")).setChecked(false);
        ((ListPreference) settings.findPreference("spectrumVizualizer")).setValue("off");
        ((ListPreference) settings.findPreference("visualizerTimeout")).setValue("30");
        ((ListPreference) settings.findPreference("powerMode")).setValue("save_energy");
        // A ListPreference writes its value to SelectPrefs at once, before the settings close.
        assertEquals("30", app.getSharedPreferences("SelectPrefs", 0).getString("visualizerTimeout", null));

        // Only after Back closes the fragment do the new values apply: animations off, the
        // keep-screen-on flag cleared, and a negative brightness.
        app.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getFragmentManager().findFragmentById(android.R.id.content));
        assertEquals(View.VISIBLE, app.library.getVisibility());
        assertFalse(OverlayMenu.enabled);
        window = app.getWindow().getAttributes();
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(window.screenBrightness < 0);

        // Spectrum off: the display's bands stay empty while a tone plays.
        play("Morning");
        // With the spectrum off, every FFT band is exactly 0 while the tone plays.
        for (float f : ((FftView) app.findViewById(Id.FFT)).getBands()) assertEquals(0f, f, 0f);
        // Visualizer timeout 30 s: not yet after 20 s without a touch, after 31 s the visuals show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        StartApp.run(200);
        assertSame(app.library, content());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        StartApp.run(200);
        assertSame(app.getGlView(), content());
    }

    @Test
    public void rescanShowsProgressThenReloadsTheLibrary() throws Exception {
        // The file is written under external storage's Music folder, outside the launch folder, so
        // it only shows after a rescan.
        Wav.write(new File(Environment.getExternalStorageDirectory(), "Music/Reef/01.wav"), 1, 8000, 1, 500,
                "Coral", "Reef Knot", "Shallows", "Folk", "2019", "1");
        assertFalse(hasText(collection(), "Reef Knot"));
        menu(Id.rescan_music);
        // progressDialog is set and showing while the scan runs. After 300 ms it is closed and the
        // field is back to null.
        ProgressDialog progress = app.progressDialog;
        assertNotNull(progress);
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(progress.isShowing());
        StartApp.run(300);
        assertFalse(progress.isShowing());
        assertNull(app.progressDialog);
        assertTrue(hasText(collection(), "Reef Knot"));
    }

    @Test
    public void backClosesOverlaysLeavesSearchAndTracksAndVisuals() throws Exception {
        SearchPanel panel = collection();
        // The letter index of the Artists tab closes first.
        panel.findViewById(Id.SearchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.overlayManager.popup.isShown());
        app.onBackPressed();
        assertFalse(panel.overlayManager.popup.isShown());
        // Search on the Tracks tab, then the Tracks tab itself.
        panel.findViewById(Id.ShowTracks).performClick();
        View search = panel.findViewById(Id.SearchText);
        search.performClick();
        assertTrue(search.hasFocus());
        // Back first drops the focus from the search text, and the Tracks tab stays selected.
        app.onBackPressed();
        assertFalse(search.hasFocus());
        assertTrue(panel.findViewById(Id.ShowTracks).isSelected());
        // A rescan reloads the Tracks tab; Back still returns to Artists.
        menu(Id.rescan_music);
        StartApp.run(300);
        // After the rescan reloads the Tracks tab, Back still returns to Artists.
        app.onBackPressed();
        assertTrue(panel.findViewById(Id.ShowArtists).isSelected());
        // The visuals.
        app.findViewById(Id.SwitchVisuals).performClick();
        // Back from the visuals returns to the library without finishing the activity.
        app.onBackPressed();
        assertSame(app.library, content());
        assertFalse(app.isFinishing());
        // Nothing left to close: the default finishes the activity.
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }
}
