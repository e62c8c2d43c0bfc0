/*
 * A JUnit rule that prepares each test's environment. before copies stubs/data into a new
 * temporary folder, serves that copy through a DataServer, starts a StoreServer, and points Conf's
 * data and market URLs at them, with all languages selected and ROOT_PATH laid out. Tests change
 * served files through serve, which writes into the copy, and after closes both servers. tap and
 * idleUntil are static helpers for driving views and waiting on work that runs on other threads.
 */
package org.teltevik.churchofgod;

import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.teltevik.churchofgod.Common.Conf;

import stubs.DataServer;
import stubs.StoreServer;

/**
 * The data server and store stand-ins on a copy of stubs/data, with Conf pointed at them, and the
 * app's folder laid out as Conf.setSdPath does.
 */
public class Stands extends ExternalResource {

    public File data;
    public DataServer dataServer;
    public StoreServer store;

    @Override
    protected void before() throws IOException {
        data = Files.createTempDirectory("data").toFile();
        Path from = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields each directory before its contents, so the target directory always
            // exists by the time a file is copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        dataServer = new DataServer(data);
        store = new StoreServer();
        // The Conf fields are static, so every activity built later in the test talks to these
        // servers.
        Conf.APPDATA_PATH = dataServer.url();
        Conf.MARKET_URL = store.url();
        Conf.LANGUAGE = Conf.LANGUAGE_ALL;
        // Sets Conf.ROOT_PATH from the storages the context reports; mkdirs then makes sure the
        // folder exists before anything is unzipped into it.
        Conf.setSdPath(RuntimeEnvironment.getApplication());
        new File(Conf.ROOT_PATH).mkdirs();
    }

    @Override
    protected void after() {
        dataServer.close();
        store.close();
    }

    /** Writes a file of the served data. */
    public void serve(String name, String text) throws IOException {
        // Overwrites any existing file in the copy the DataServer was built on.
        Files.write(new File(data, name).toPath(), text.getBytes("UTF-8"));
    }

    /** A finger down and up on the view, as its touch listener sees it. */
    public static void tap(View view) {
        // Both events share the same down time, and the up comes 50 ms later at the same point
        // (1,1) inside the view. Idling afterwards runs whatever the touch handling posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, for work that other threads finish. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 200 rounds with a 25 ms sleep each, about five seconds plus idle time.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
