package com.melmelio.team.app.it;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.RestConstants;
import com.melmelio.team.app.it.utility.Shared;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs each test against the stand-in server of stubs/server (started once, on a free port) and
 * clears the app's static state that outlives one Robolectric application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void startServerAndReset() throws Exception {
        if (server == null) {
            server = StubServer.start(0, new File("stubs/server/data"));
            String root = "http://127.0.0.1:" + server.getPort() + "/";
            System.setProperty("rbcs.server", root + "rbcs/");
            System.setProperty("weather.server", root + "weather/");
            System.setProperty("quotes.server", root + "quotes/");
        }
        DataManger.initServices();
        DataManger.fetch = null;
        DataManger.isArchive = DataManger.isTowColumns = DataManger.isCardChanged = false;
        DataManger.isLanguishChanged = DataManger.isThemeChanged = false;
        DataManger.CurrentSortBy = 0;
        RestConstants.ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
        Field preferences = Shared.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (server answers arrive from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
}
