package com.brivirex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.brivirex.Select.SelectApp;
import com.brivirex.service.IPlayerService;
import com.brivirex.service.PlayerService;
import com.brivirex.testutil.Wav;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * LAUNCHER, NOT PART OF THE APP: does the host's part of starting the app under Robolectric.
 * It registers the media stand-in, copies a folder of WAV files into external storage and scans
 * it, creates PlayerService and hands its binder to bindService as Android would, starts
 * SelectApp, runs the main looper and writes a screenshot of the window.
 *
 * <p>{@code mvn -B -q test -Dtest=StartApp [-Dmusic=DIR] [-Dseconds=N]}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static ServiceController<PlayerService> service;
    private static ActivityController<SelectApp> activity;

    /** Starts the app on the given music folder, as the host does; tests start it the same way. */
    public static ActivityController<SelectApp> launch(File music) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        MediaScannerStub.register(app);
        copy(music, new File(Environment.getExternalStorageDirectory(), "Music"));
        MediaStoreStub.scan(app);

        // Android calls onBind itself when a client binds. Here the launcher calls onBind once and
        // hands that binder to every bindService for PlayerService.
        Intent bind = new Intent(IPlayerService.class.getName() + "8").setClass(app, PlayerService.class);
        service = Robolectric.buildService(PlayerService.class, bind).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.get().onBind(bind));
        activity = Robolectric.buildActivity(SelectApp.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static PlayerService service() {
        return service.get();
    }

    /** Closes the app and destroys the service, which stops its audio thread. */
    public static void stop() {
        activity.pause().stop().destroy();
        service.destroy();
    }

    /** Runs the main looper for the given time, in real time, so the audio thread keeps pace. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 33) {
            Thread.sleep(33);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) {
                copy(f, new File(to, f.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void start() throws Exception {
        String music = System.getProperty("music");
        File folder;
        if (music != null && !music.isEmpty()) {
            folder = new File(music);
        } else {
            folder = Files.createTempDirectory("music").toFile();
            Wav.write(new File(folder, "Dawn/01.wav"), 4, 22050, 2, 440, "Morning", "Dawn Chorus", "First Light", "Ambient", "2020", "1");
            Wav.write(new File(folder, "Dawn/02.wav"), 3, 22050, 2, 660, "Noon", "Dawn Chorus", "First Light", "Ambient", "2020", "2");
            Wav.write(new File(folder, "Tide/01.wav"), 3, 22050, 1, 330, "Low Water", "Tide Lines", "Harbour", "Folk", "2018", "1");
        }
        ActivityController<SelectApp> controller = launch(folder);
        run(Integer.getInteger("seconds", 5) * 1000L);

        View decor = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
        stop();
    }
}
