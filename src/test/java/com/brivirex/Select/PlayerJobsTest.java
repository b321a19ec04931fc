/*
 * Drives the running app's player screen with the inputs a user gives (clicks, raw touch streams,
 * notification buttons and audio-focus callbacks) and checks both the views and the player
 * service. engine() fetches the service's IPlayerService binder, whose numbered controls are read
 * and written so a test can see what reached the playback side. setUp writes one album of three
 * tagged WAV tracks with a solid red cover. Tests that play call fill first to load those tracks
 * as the playlist. touch keeps the current gesture's down time in a field, so later events,
 * including touch2's two-finger ones, belong to the gesture the last ACTION_DOWN started.
 */
package com.brivirex.Select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirex.controls.FftView;
import com.brivirex.controls.StripeView;
import com.brivirex.controls.VolumeKnob;
import com.brivirex.engine.Playlist;
import com.brivirex.service.IPlayerService;
import com.brivirex.stubs.StartApp;
import com.brivirex.testutil.Wav;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The player jobs, driven through the main screen's views under the running app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerJobsTest {
    /**
     * A fresh folder per test, deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so a test can relaunch the app on the same folder and check what survives the restart.
     */
    private File music;
    /**
     * Replaced on each relaunch; helpers always read the current instance.
     */
    private SelectApp app;

    @Before
    public void setUp() throws Exception {
        music = tmp.newFolder("music");
        // Track numbers 1 to 3 give the playlist order Morning, Noon, Dusk that the next and
        // previous test walks.
        Wav.write(new File(music, "Dawn/01.wav"), 3, 22050, 2, 440, "Morning", "Dawn Chorus", "First Light", "Ambient", "2020", "1");
        Wav.write(new File(music, "Dawn/02.wav"), 3, 22050, 2, 660, "Noon", "Dawn Chorus", "First Light", "Ambient", "2020", "2");
        Wav.write(new File(music, "Dawn/03.wav"), 2, 22050, 1, 330, "Dusk", "Dawn Chorus", "First Light", "Ambient", "2020", "3");
        // An 8 x 8 cover erased to red, so pixel (0, 0) of any cover the app loads from it reads
        // Color.RED.
        Bitmap cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(music, "Dawn/cover.png"))) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app = StartApp.launch(music).get();
    }

    @After
    public void tearDown() {
        StartApp.stop();
    }

    // ---- helpers ----

    private void fill() throws Exception {
        // Loads the media store's playlist for "Dawn Chorus", the artist of all three tracks;
        // tests that skip fill play on an empty playlist.
        app.loadPlaylist(Playlist.createFromMediaStore(app.getContentResolver(), "Dawn Chorus", null), false, false);
        StartApp.run(100);
    }

    private IPlayerService engine() {
        // The binder returned by the service's onBind is cast to IPlayerService and called
        // directly, so reads and writes reach the running service object in-process.
        return (IPlayerService) StartApp.service().onBind(new Intent(IPlayerService.class.getName() + "8"));
    }

    private void click(int id) throws Exception {
        // performClick returns true only when a click listener ran, so a view that ignores clicks
        // fails here; 200 ms then lets the app act.
        assertTrue(app.findViewById(id).performClick());
        StartApp.run(200);
    }

    private String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    private boolean selected(int id) {
        return app.findViewById(id).isSelected();
    }

    /**
     * Down time of the gesture in progress, shared by touch and touch2.
     */
    private long down;

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only a down starts a new gesture; every later event reuses its time, which ties moves
        // and ups to that press.
        if (action == MotionEvent.ACTION_DOWN) {
            down = now;
        }
        MotionEvent e = MotionEvent.obtain(down, now, action, x, y, 0);
        app.dispatchTouchEvent(e);
        // Events come from a pool, so each is recycled once dispatched.
        e.recycle();
    }

    private int[] at(View v) {
        int[] p = new int[2];
        // Window coordinates, the space in which the activity's dispatchTouchEvent takes
        // positions.
        v.getLocationInWindow(p);
        return p;
    }

    // ---- jobs ----

    @Test
    public void playStartsFirstEntryAndButtonFollowsPlayback() throws Exception {
        fill();
        click(Id.Play);
        assertEquals("Morning", text(Id.Title));
        assertTrue(selected(Id.Play));
        // Changing the engine control directly on the service, not through the screen, shows the
        // play button follows the engine rather than its own clicks.
        engine().setControl(1, 0, 0);
        StartApp.run(200);
        assertFalse(selected(Id.Play));
    }

    @Test
    public void playWithEmptyPlaylistStaysStopped() throws Exception {
        click(Id.Play);
        // With nothing loaded, the engine control read here stays 0, the same value seen once
        // playback runs off the end.
        assertEquals(0f, engine().getControl(1, 0), 0f);
        assertFalse(selected(Id.Play));
    }

    @Test
    public void nextPreviousRestartAndStopAtEnd() throws Exception {
        fill();
        click(Id.Play);
        click(Id.Next);
        assertEquals("Noon", text(Id.Title));
        // Noon plays 1800 ms before Prev, so Prev restarts it at 00:00 instead of stepping back;
        // the Prev right after then steps back to Morning.
        StartApp.run(1800);
        click(Id.Prev);
        assertEquals("Noon", text(Id.Title));
        assertTrue(text(Id.TrackPosition).startsWith("00:00"));
        click(Id.Prev);
        assertEquals("Morning", text(Id.Title));
        click(Id.Next);
        click(Id.Next);
        assertEquals("Dusk", text(Id.Title));
        // Next past the last track stops: the engine control drops to 0, the play button clears
        // and the title empties.
        click(Id.Next);
        assertEquals(0f, engine().getControl(1, 0), 0f);
        assertFalse(selected(Id.Play));
        assertEquals("", text(Id.Title));
    }

    @Test
    public void loopAndShuffleReachEngineAndSurviveRestart() throws Exception {
        click(Id.ToggleLoop);
        click(Id.ToggleShuffle);
        assertTrue(selected(Id.ToggleLoop));
        assertTrue(selected(Id.ToggleShuffle));
        assertEquals(1f, engine().getControl(20, 0), 0f);
        assertEquals(1f, engine().getControl(21, 0), 0f);
        // Shuffle goes back off before the restart, so the relaunch must restore loop on and
        // shuffle off in both the buttons and the engine.
        click(Id.ToggleShuffle);
        StartApp.stop();
        app = StartApp.launch(music).get();
        assertTrue(selected(Id.ToggleLoop));
        assertFalse(selected(Id.ToggleShuffle));
        assertEquals(1f, engine().getControl(20, 0), 0f);
        assertEquals(0f, engine().getControl(21, 0), 0f);
    }

    @Test
    public void displayShowsTrackTimesStripeAndSpectrum() throws Exception {
        fill();
        click(Id.Play);
        StartApp.run(1000);
        assertEquals("Morning", text(Id.Title));
        assertEquals("Dawn Chorus", text(Id.Artist));
        Bitmap cover = ((BitmapDrawable) ((ImageView) app.findViewById(Id.AlbumCover)).getDrawable()).getBitmap();
        assertEquals(Color.RED, cover.getPixel(0, 0));
        // The elapsed time must pass 500 ms and, with the time in TrackLength, add up to 3000
        // within 100, so TrackLength shows time left: 1050 elapsed goes with about 1950.
        int e = ms(Id.TrackPosition);
        assertTrue(text(Id.TrackPosition), e > 500);
        assertEquals(3000, e + ms(Id.TrackLength), 100);
        StripeView stripe = (StripeView) app.findViewById(Id.Stripe);
        int n = stripe.getStripeLength();
        // The stripe's data is near 0.5 at its middle entry.
        assertEquals(0.5f, stripe.getStripeData()[n / 2], 0.05f);
        Bitmap drawn = Bitmap.createBitmap(stripe.getWidth(), stripe.getHeight(), Bitmap.Config.ARGB_8888);
        stripe.draw(new android.graphics.Canvas(drawn));
        int mid = stripe.getHeight() / 2;
        assertEquals(0x75, Color.green(drawn.getPixel(n / 10, mid)), 2);
        assertEquals(0xC4, Color.green(drawn.getPixel(n * 9 / 10, mid)), 2);
        // Row 1 is drawn just past the played point and blank at nine tenths: with n = 300 and e =
        // 1050, column 107 must be coloured and column 270 stay transparent.
        assertNotEquals(0, drawn.getPixel(n * e / 3000 + 2, 1));
        assertEquals(0, drawn.getPixel(n * 9 / 10, 1));
        float peak = 0;
        // The largest FFT band must exceed 0.3 while the track plays.
        for (float b : ((FftView) app.findViewById(Id.FFT)).getBands()) {
            peak = Math.max(peak, b);
        }
        assertTrue(peak > 0.3f);
    }

    @Test
    public void unloadableTrackShowsErrorNumber() throws Exception {
        fill();
        // Morning's file is removed under external storage's Music folder after the playlist is
        // built, so Play fails to load it and TrackLength shows a number instead of a time.
        new File(Environment.getExternalStorageDirectory(), "Music/Dawn/01.wav").delete();
        click(Id.Play);
        assertEquals("1", text(Id.TrackLength));
    }

    @Test
    public void draggingTheStripeSeeksOnRelease() throws Exception {
        fill();
        click(Id.Play);
        // The second click pauses, so the position stays put while the finger drags.
        click(Id.Play);
        StripeView stripe = (StripeView) app.findViewById(Id.Stripe);
        int[] p = at(stripe);
        float y = p[1] + stripe.getHeight() / 2f;
        int start = ms(Id.TrackPosition);
        // The drag starts 5 px inside the stripe's left edge and moves half the stripe's width to
        // the right.
        touch(MotionEvent.ACTION_DOWN, p[0] + 5, y);
        touch(MotionEvent.ACTION_MOVE, p[0] + 5 + stripe.getWidth() / 2f, y);
        StartApp.run(200);
        // Moving alone does not seek; the position is still the start.
        assertEquals(start, ms(Id.TrackPosition));
        touch(MotionEvent.ACTION_UP, p[0] + 5 + stripe.getWidth() / 2f, y);
        StartApp.run(200);
        // Release seeks by the dragged half: a start of 200 ms must become about 1700.
        assertEquals(start + 1500, ms(Id.TrackPosition), 100);
    }

    @Test
    public void holdingTheTrackOffersInfoAndShowAlbum() throws Exception {
        fill();
        click(Id.Play);
        // 4 and 6 are matched against view ids among the overlay windows; the first choice opens a
        // dialog with the track's title, the second switches to the tracks tab.
        chooseOnTrackOverlay(4);
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(Id.Title);
        assertEquals("Morning", title.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        chooseOnTrackOverlay(6);
        assertTrue(selected(Id.ShowTracks));
    }

    /** Press and hold the display's track, slide onto the overlay icon and release. */
    private void chooseOnTrackOverlay(int action) throws Exception {
        int[] p = at(app.findViewById(Id.TrackItem));
        touch(MotionEvent.ACTION_DOWN, p[0] + 20, p[1] + 20);
        // Holding 800 ms turns the press into the long press that brings up the overlay.
        StartApp.run(800);
        View button = null;
        // The overlay icons are separate windows, so they are found in the window manager's view
        // list; if ids repeat, the last match wins.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews()) {
            if (v.getId() == action) button = v;
        }
        assertNotNull(button);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
        // The icon's window position comes from its LayoutParams x and y; the finger slides to its
        // centre and lifts there, all within one gesture.
        touch(MotionEvent.ACTION_MOVE, lp.x + button.getWidth() / 2f, lp.y + button.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, lp.x + button.getWidth() / 2f, lp.y + button.getHeight() / 2f);
        StartApp.run(200);
    }

    @Test
    public void volumeKnobSetsMusicStreamAndFollowsIt() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The stream starts at 0 so the knob starts from its lowest position.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        StartApp.run(600);
        VolumeKnob knob = (VolumeKnob) app.findViewById(Id.VolumeKnob);
        // A clockwise half turn around the knob as drawn: its square frames stand at (6, 16) of a
        // 154 x 164 box scaled to the view.
        float size = ((BitmapDrawable) app.getResources().getDrawable(DrawableIds.volume_knob_anim)).getBitmap().getWidth();
        // sx and sy scale the 154 x 164 drawing to the view. The centre is the frame's (6, 16)
        // offset plus half its size, and r at 0.4 of the scaled frame keeps the finger inside the
        // knob.
        float sx = knob.getWidth() / 154f, sy = knob.getHeight() / 164f;
        int[] p = at(knob);
        float cx = p[0] + sx * (6 + size / 2), cy = p[1] + sy * (16 + size / 2), r = sx * size * 0.4f;
        for (int i = 0; i <= 12; i++) {
            // Thirteen points run from angle 0, straight up, to pi, straight down, through the
            // right side, so the turn is clockwise. For i = 6, a = pi / 2 and the finger is at (cx
            // + r, cy).
            double a = Math.PI * i / 12;
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    cx + r * (float) Math.sin(a), cy - r * (float) Math.cos(a));
            // Each step gets 100 ms, so the knob handles every move before the next.
            StartApp.run(100);
        }
        // The finger lifts at the bottom of the circle, where the turn ended.
        touch(MotionEvent.ACTION_UP, cx, cy + r);
        StartApp.run(1000);
        // A full turn spans 1.25 of the knob's range, so half a turn sets 0.625 of the stream.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With a maximum of, say, 15, the stream must land within 1 of 9.375.
        assertEquals(0.625f * max, audio.getStreamVolume(AudioManager.STREAM_MUSIC), 1f);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        StartApp.run(600);
        // Setting the stream to 0 from outside turns the knob back to 0.
        assertEquals(0f, knob.getPosition(), 0.01f);
    }

    @Test
    public void equalizerShowsAndReachesEngineAndPreferences() throws Exception {
        click(Id.SwitchEQ);
        StartApp.run(700);
        // The EQ switch shows its panel along with the activate button.
        assertTrue(selected(Id.SwitchEQ));
        assertTrue(app.findViewById(Id.ActivateEQ).isShown());
        click(Id.ActivateEQ);
        assertEquals(1f, engine().getControl(100, 0), 0f);
        View slider = app.findViewById(Id.SliderBand3);
        int[] p = at(slider);
        // The slider is pressed at its centre, then dragged up a quarter of its height.
        float x = p[0] + slider.getWidth() / 2f, y = p[1] + slider.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y - slider.getHeight() / 4f);
        touch(MotionEvent.ACTION_UP, x, y - slider.getHeight() / 4f);
        // That drag sets the engine control (101, 3) to about 0.5.
        assertEquals(0.5f, engine().getControl(101, 3), 0.05f);
        StartApp.stop();
        app = StartApp.launch(music).get();
        // After a relaunch, both the engine and the activate button keep the EQ state.
        assertEquals(1f, engine().getControl(100, 0), 0f);
        assertEquals(0.5f, engine().getControl(101, 3), 0.05f);
        assertTrue(selected(Id.ActivateEQ));

        // Before the service connects, the switch does nothing.
        StartApp.stop();
        // Robolectric refuses binds with this action, so the relaunched activity never gets its
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(IPlayerService.class.getName() + "8");
        app = StartApp.launch(music).get();
        click(Id.SwitchEQ);
        click(Id.ActivateEQ);
        // With no service, the clicks change nothing and the activate button stays unselected.
        assertFalse(selected(Id.ActivateEQ));
    }

    /** Two fingers: the first on (x0, y0), the second, pointer index 1, on (x1, y1). */
    private void touch2(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer ids 0 and 1 tell the two fingers apart; the first keeps the default id 0.
        ids[1].id = 1;
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        // The action carries pointer index 1, so POINTER_DOWN and POINTER_UP refer to the second
        // finger; it keeps the first touch's down time, as one gesture.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        app.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aTapIsTheFingersOwnAfterACancelOrBesideASecondFinger() throws Exception {
        View loop = app.findViewById(Id.ToggleLoop);
        int[] p = at(loop);
        float x = p[0] + loop.getWidth() / 2f, y = p[1] + loop.getHeight() / 2f;
        // A gesture cancelled without an up leaves the next tap whole.
        touch(MotionEvent.ACTION_DOWN, 700, 500);
        // A cancel with no up ends the stray press.
        touch(MotionEvent.ACTION_CANCEL, 700, 500);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        StartApp.run(200);
        // The whole tap toggles loop on.
        assertTrue(selected(Id.ToggleLoop));

        // A second finger down and up elsewhere ends nothing of the first finger's tap.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch2(MotionEvent.ACTION_POINTER_DOWN, x, y, 700, 500);
        touch2(MotionEvent.ACTION_POINTER_UP, x, y, 700, 500);
        StartApp.run(200);
        // The second finger's down and up leave the first finger's press open, so loop is
        // unchanged until that finger lifts.
        assertTrue(selected(Id.ToggleLoop));
        touch(MotionEvent.ACTION_UP, x, y);
        StartApp.run(200);
        // The first finger's up completes its tap and toggles loop back off.
        assertFalse(selected(Id.ToggleLoop));
    }

    @Test
    public void notificationShowsTrackAndItsButtonsAct() throws Exception {
        fill();
        click(Id.Play);
        // The notification's RemoteViews are applied into a real view so its contents can be read.
        View n = notificationView();
        assertEquals("Morning", ((TextView) n.findViewById(Id.Title)).getText().toString());
        assertEquals("Dawn Chorus", ((TextView) n.findViewById(Id.Artist)).getText().toString());
        assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) n.findViewById(Id.CoverImage)).getDrawable()).getBitmap().getPixel(0, 0));
        // Notification buttons drive the player: Next goes to Noon, Prev back to Morning, and Play
        // pauses.
        n.findViewById(Id.NextButton).performClick();
        StartApp.run(200);
        assertEquals("Noon", text(Id.Title));
        notificationView().findViewById(Id.PrevButton).performClick();
        StartApp.run(200);
        assertEquals("Morning", text(Id.Title));
        notificationView().findViewById(Id.PlayButton).performClick();
        StartApp.run(200);
        assertFalse(selected(Id.Play));
        // Close ends the app: the activity finishes, preferences hold the PlayLoop key, and a
        // service stop is recorded.
        notificationView().findViewById(Id.Close).performClick();
        StartApp.run(200);
        assertTrue(app.isFinishing());
        assertTrue(app.getSharedPreferences("SelectPrefs", 0).contains("PlayLoop"));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    private View notificationView() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Re-applied on each call, so after a button press the test reads the updated
        // notification, not the earlier view.
        return shadowOf(nm).getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void audioFocusLossPausesAndRegainResumes() throws Exception {
        fill();
        click(Id.Play);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss pauses, a gain resumes, and a full loss pauses and gives focus up with
        // the same listener.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        StartApp.run(200);
        assertFalse(selected(Id.Play));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        StartApp.run(200);
        assertTrue(selected(Id.Play));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        StartApp.run(200);
        assertFalse(selected(Id.Play));
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    /**
     * Parses fixed positions: two-digit minutes, two-digit seconds, then everything from index 6
     * as milliseconds, so "01:02.345" gives 60000 + 2000 + 345 = 62345.
     */
    private int ms(int id) {
        String t = text(id);
        return Integer.parseInt(t.substring(0, 2)) * 60000 + Integer.parseInt(t.substring(3, 5)) * 1000
                + Integer.parseInt(t.substring(6));
    }
}
