/*
 * A Robolectric test of the app's start on two generated stereo tones. It checks that the Artists
 * tab is selected and shows the scanned artist, then loads a playlist through the activity and
 * lets frames run. Only after those frames do the Play button, the title and the time display
 * change. StartApp.stop in tearDown ends the app after the test.
 */
package com.brivirex.Select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirex.engine.Playlist;
import com.brivirex.stubs.StartApp;
import com.brivirex.testutil.Wav;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: SelectApp opens its main screen on the scanned music and is clocked by the service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectAppTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        StartApp.stop();
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // A match counts only if the view is shown. A hidden TextView with the text returns
            // false, and the search goes on with its siblings.
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void startsOnTheArtistsTabAndFollowsTheService() throws Exception {
        File music = folder.newFolder("music");
        Wav.write(new File(music, "a/1.wav"), 2, 22050, 2, 440, "First", "Ann", "Alpha", "Rock", "2001", "1");
        Wav.write(new File(music, "a/2.wav"), 2, 22050, 2, 550, "Second", "Ann", "Alpha", "Rock", "2001", "2");
        SelectApp app = StartApp.launch(music).get();
        StartApp.run(200);

        assertTrue(app.findViewById(Id.ShowArtists).isSelected());
        assertTrue(showsText(app.findViewById(Id.CoverList), "Ann"));
        View play = app.findViewById(Id.Play);
        TextView position = (TextView) app.findViewById(Id.TrackPosition);
        assertFalse(play.isSelected());
        // The stopped time text is kept, so the later check only needs it to differ, whatever its
        // format.
        String stopped = position.getText().toString();

        // Playing through the Activity: only the service's frames, through MainView.update, mark
        // the Play button and move the time display.
        app.loadPlaylist(Playlist.createFromMediaStore(app.getContentResolver(), "Ann", null), false, true);
        StartApp.run(700);
        assertTrue(play.isSelected());
        assertEquals("First", ((TextView) app.findViewById(Id.Title)).getText().toString());
        assertNotEquals(stopped, position.getText().toString());
    }
}
