package com.melmelio.team.app.it;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.RestConstants;
import com.melmelio.team.app.it.utility.Shared;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * Runs each test against the stand-in server of stubs/server (started once, on a free port) and
 * clears the app's static state that outlives one Robolectric application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so the first test starts it and later tests reuse it; port 0 lets the system pick a
     * free port.
     */
    protected static StubServer server;
    /** A server of the test's own, on a copy of the data (useOwnData); stopped after the test. */
    private StubServer ownServer;

    @Before
    public void startServerAndReset() throws Exception {
        if (server == null)
            server = StubServer.start(0, new File("stubs/server/data"));
        // Repointed before every test because useOwnData or goOffline in an earlier test left the
        // system properties aimed elsewhere.
        pointAppAt(server);
        // These static fields survive from test to test in one process, so each is set back to the
        // value the tests start from.
        DataManger.fetch = null;
        DataManger.isArchive = DataManger.isTowColumns = DataManger.isCardChanged = false;
        DataManger.isLanguishChanged = DataManger.isThemeChanged = false;
        DataManger.CurrentSortBy = 0;
        // Re-read every time, since each test gets its own external storage directory.
        RestConstants.ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
        // Shared's private static preferences are nulled by reflection so that an instance tied to
        // an earlier test's application is not kept.
        Field preferences = Shared.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        // FileProvider keeps its roots for the process; each test has its own external storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopOwnServer() {
        if (ownServer != null)
            ownServer.stop();
    }

    private static void pointAppAt(StubServer stubServer) {
        String root = "http://127.0.0.1:" + stubServer.getPort() + "/";
        System.setProperty("rbcs.server", root + "rbcs/");
        System.setProperty("weather.server", root + "weather/");
        System.setProperty("quotes.server", root + "quotes/");
        // Called after the properties change, so the services are rebuilt against the new
        // addresses.
        DataManger.initServices();
    }

    /** Copies the server's data folder, starts a server on the copy for this test and returns the copy to edit. */
    protected File useOwnData() throws IOException {
        Path from = new File("stubs/server/data").toPath();
        Path to = Files.createTempDirectory("stub-data");
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Files.walk visits a directory before its entries, so createDirectories always
                // runs before a file is copied into it.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                    Files.createDirectories(target);
                else
                    Files.copy(path, target, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        // Gets its own free port and is stopped in stopOwnServer after the test; the shared server
        // keeps running.
        ownServer = StubServer.start(0, to.toFile());
        pointAppAt(ownServer);
        return to.toFile();
    }

    /** Points the app at a port where nothing answers, as when the phone is offline. */
    protected static void goOffline() {
        System.setProperty("rbcs.server", "http://127.0.0.1:9/rbcs/");
        System.setProperty("weather.server", "http://127.0.0.1:9/weather/");
        System.setProperty("quotes.server", "http://127.0.0.1:9/quotes/");
        DataManger.initServices();
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper, letting its clock move on, until the condition holds (server answers and
     * downloads arrive from other threads).
     */
    protected static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock limit. Each round moves the looper clock on by 20 ms so delayed
        // posts run, then sleeps so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible text views under the view, one line each. */
    protected static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        // Any view that is not VISIBLE (GONE or INVISIBLE) hides its whole subtree. Otherwise a
        // view's own text comes before its children's, depth first.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }
}
