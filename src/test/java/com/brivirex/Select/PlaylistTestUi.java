package com.brivirex.Select;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivirex.service.PlayerServiceConnection;
import com.brivirex.stubs.MediaStoreStub;
import com.brivirex.stubs.StartApp;
import com.brivirex.testutil.Wav;
import com.brivirex.utils.TouchDispatcher;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Not a test: starts the app on four tracks and drives it with touch events, as a finger does. */
final class PlaylistTestUi {
    final SelectApp app;
    private final ActivityController<SelectApp> controller;
    /**
     * One down time is shared by every event of a gesture and is set only on ACTION_DOWN.
     */
    private long downTime;

    private PlaylistTestUi(ActivityController<SelectApp> controller) {
        this.controller = controller;
        this.app = controller.get();
    }

    /** Ann / Alpha: One, Two, Three; Bob / Beta: Four (20 s each), plus what the folder holds. */
    static PlaylistTestUi launch(File dir) throws Exception {
        String[][] tracks = {{"One", "Ann", "Alpha", "Rock"}, {"Two", "Ann", "Alpha", "Rock"},
                {"Three", "Ann", "Alpha", "Rock"}, {"Four", "Bob", "Beta", "Jazz"}};
        for (int i = 0; i < tracks.length; i++) {
            String[] t = tracks[i];
            // The file is <artist>/0<i>.wav, e.g. Ann/00.wav: 20 s, 8000 Hz, mono, 440 Hz, with
            // track numbers 1 to 4.
            Wav.write(new File(dir, t[1] + "/0" + i + ".wav"), 20, 8000, 1, 440, t[0], t[1], t[2], t[3], "2020", "" + (i + 1));
        }
        // The dispatcher is static: lift a pointer an earlier test left down, drop its zones.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        TouchDispatcher.getInstance().dispatchTouchEvent(up);
        up.recycle();
        TouchDispatcher.getInstance().clearZones();
        PlaylistTestUi ui = new PlaylistTestUi(StartApp.launch(dir));
        // Gives the scan and the first frames time to fill the screen before the caller looks.
        StartApp.run(300);
        return ui;
    }

    /** Destroys and creates the activity again, as a configuration change does; the service stays. */
    PlaylistTestUi recreate() throws Exception {
        controller.recreate();
        StartApp.run(300);
        // A new wrapper, since controller.get() now returns the recreated activity.
        return new PlaylistTestUi(controller);
    }

    /** The media stand-in's database, for library contents a scan cannot give. */
    static SQLiteDatabase media() throws Exception {
        // The field is private and static, so it is opened by reflection and read with a null
        // receiver.
        Field current = MediaStoreStub.class.getDeclaredField("current");
        current.setAccessible(true);
        return (SQLiteDatabase) current.get(null);
    }

    MainView main() {
        return app.getPlaylistPanel();
    }

    PlaylistView panel() {
        return main().playlistPanel;
    }

    PlaylistAdapter queue() {
        return panel().playlistAdapter;
    }

    PlayerServiceConnection player() {
        return panel().overlayManager.playbackService;
    }

    PlaylistItemView row(int i) {
        return queue().getPlaylistItem(i);
    }

    /** The queue's titles, comma separated. */
    String titles() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < queue().getCount(); i++) s.append(i == 0 ? "" : ",").append(row(i).getTitle());
        return s.toString();
    }

    /** The playlist bar and the collection header: name and (position/length) of each. */
    String labels() {
        // Gives e.g. "Playlist(0/3) Playlist(0/3)": label and info joined for each place, with a
        // space between the places.
        return text(panel(), Id.PlaylistLabel) + text(panel(), Id.PlaylistInfo) + " "
                + text(app.findViewById(Id.Collection), Id.PlaylistLabel) + text(app.findViewById(Id.Collection), Id.PlaylistInfo);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void event(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // MOVE and UP reuse the down time, so the events read as one press.
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        app.dispatchTouchEvent(e);
        e.recycle();
    }

    static int[] center(View v) {
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        return new int[] {l[0] + v.getWidth() / 2, l[1] + v.getHeight() / 2};
    }

    void tap(View v) throws Exception {
        int[] c = center(v);
        event(MotionEvent.ACTION_DOWN, c[0], c[1]);
        // A 66 ms press stays well short of the 800 ms hold that opens the overlay.
        StartApp.run(66);
        event(MotionEvent.ACTION_UP, c[0], c[1]);
        StartApp.run(400);
    }

    void doubleTap(View v) throws Exception {
        int[] c = center(v);
        for (int i = 0; i < 2; i++) {
            event(MotionEvent.ACTION_DOWN, c[0], c[1]);
            StartApp.run(66);
            event(MotionEvent.ACTION_UP, c[0], c[1]);
            // The 33 ms gap between the taps keeps them one double tap; the final 400 ms lets its
            // action run.
            StartApp.run(33);
        }
        StartApp.run(400);
    }

    /** Presses the view's centre and holds while frames tick: the item overlay opens. */
    void hold(View v) throws Exception {
        int[] c = center(v);
        event(MotionEvent.ACTION_DOWN, c[0], c[1]);
        // Holding 800 ms while frames tick opens the item overlay.
        StartApp.run(800);
    }

    /** Slides the held pointer to the point and lifts it there. */
    void releaseAt(int x, int y) throws Exception {
        // Moves first 20 px short, then onto the point, so the drag is seen moving before the
        // lift.
        moveTo(x - 20, y - 20);
        moveTo(x, y);
        event(MotionEvent.ACTION_UP, x, y);
        StartApp.run(400);
    }

    void moveTo(int x, int y) throws Exception {
        event(MotionEvent.ACTION_MOVE, x, y);
        StartApp.run(66);
    }

    void releaseAt(View v) throws Exception {
        int[] c = center(v);
        releaseAt(c[0], c[1]);
    }

    List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Ids of the overlay buttons shown, in order. */
    String actions() {
        StringBuilder s = new StringBuilder();
        // Each overlay button is its own window, matched by class name; the ids are joined, so
        // buttons 1, 2, 3, 6 give "1236".
        for (View w : windows()) if (w.getClass().getSimpleName().equals("OverlayButton")) s.append(w.getId());
        return s.toString();
    }

    /** Lifts the held pointer on the overlay button of the action (its window's position). */
    void releaseOn(int action) throws Exception {
        for (View w : windows()) {
            if (w.getId() == action && w.getClass().getSimpleName().equals("OverlayButton")) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                // A button window's x and y are its screen position, so the centre is x + width /
                // 2 and y + height / 2.
                releaseAt(lp.x + w.getWidth() / 2, lp.y + w.getHeight() / 2);
                return;
            }
        }
        throw new AssertionError("no overlay action " + action + " in " + actions());
    }

    /** Taps a button of the playlist popup (its own window). */
    void popup(int button) throws Exception {
        for (View w : windows()) {
            // Only the popup that is shown is used; a hidden one left in the window list is
            // skipped.
            if (w.getClass().getSimpleName().equals("PopupDecorView") && w.isShown()) {
                tap(w.findViewById(button));
                return;
            }
        }
        throw new AssertionError("playlist popup not shown");
    }

    /** The first shown view of the type whose texts contain the text. */
    <T extends View> T find(Class<T> type, String text) {
        for (T v : all(app.getWindow().getDecorView(), type)) if (texts(v).contains(text)) return v;
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        // isShown also requires every ancestor to be visible, so nothing in a hidden subtree is
        // collected.
        if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    /** The texts shown in the view, each followed by '|'. */
    static String texts(View v) {
        StringBuilder s = new StringBuilder();
        // The '|' keeps two neighbouring texts from joining into a false match.
        for (TextView t : all(v, TextView.class)) s.append(t.getText()).append('|');
        return s.toString();
    }

    void click(int id) throws Exception {
        app.findViewById(id).performClick();
        // 700 ms covers the panel animations a click can start.
        StartApp.run(700);
    }
}
