/*
 * Starts a local StubServer, points the rbcs, weather and quotes server properties at it and
 * rebuilds the services, then launches the app from its launcher intent twice. The first launch
 * walks the welcome slides into MainActivity. The second follows the launcher into the splash and
 * polls for up to about ten seconds for the activity the splash starts. launch builds each
 * activity from an intent, and idle advances the main looper in step with real time. show prints
 * the visible texts and saves PNGs of the window and of any showing dialog.
 */
package com.melmelio.team.app.it;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmelio.team.app.it.utility.DataManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start of the app on this machine (README: mvn -Pstart test): the stand-in server running,
 * the launcher activity launched as a phone does, twice, and each screen printed as its visible
 * texts and saved as a picture under target/screens. It does the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started on port 0 and the port it reports is used for every address; each
        // service gets its own path under that root.
        StubServer server = StubServer.start(0, new File("stubs/server/data"));
        String root = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty("rbcs.server", root + "rbcs/");
        System.setProperty("weather.server", root + "weather/");
        System.setProperty("quotes.server", root + "quotes/");
        DataManger.initServices();
        // Storage is granted up front, so neither launch stops at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

        System.out.println("== First launch");
        Activity welcome = launch(launcherIntent());
        show(welcome, "1-welcome");
        for (int i = 0; i < 5; i++)
            welcome.findViewById(R.id.btn_next).performClick();
        show(welcome, "2-welcome-last-slide");
        welcome.findViewById(R.id.btn_next).performClick();
        // Robolectric only records the intent the welcome activity starts, so it is launched here
        // by hand.
        Activity main = launch(shadowOf(welcome).getNextStartedActivity());
        show(main, "3-main");

        System.out.println("== Later launch");
        // The first launch cleared the first-launch flag, so this time the welcome activity
        // forwards to the splash.
        Activity again = launch(launcherIntent());
        Activity splash = launch(shadowOf(again).getNextStartedActivity());
        show(splash, "4-splash");
        Intent next = null;
        // Up to 100 rounds of 100 ms, about ten seconds; if the splash starts nothing in that
        // time, next stays null and the launch below throws.
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        show(launch(next), "5-main");
        server.stop();
    }

    private static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static Activity launch(Intent intent) throws Exception {
        // Clearing the dialog record keeps show from picking up a dialog left by an earlier
        // activity.
        ShadowDialog.reset();
        // The class comes from the intent's component name, so any started activity intent can be
        // followed.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 1.5 s of idling gives network answers and pictures time to arrive before the screen is
        // shown.
        idle(1500);
        return activity;
    }

    /** Lets the server's answers and the pictures arrive on the main thread. */
    private static void idle(long millis) throws InterruptedException {
        // The looper advances 50 ms while the thread also sleeps 50 ms, so looper time keeps pace
        // with wall time and work on other threads can post back; the last idle runs whatever is
        // still queued.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity, String name) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is captured as well as the activity window: its texts print after the
        // window's, and it is saved as a separate -dialog.png.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        System.out.println("-- " + name + " (" + activity.getClass().getSimpleName()
                + (root == activity.getWindow().getDecorView() ? "" : ", dialog") + ")");
        printTexts(activity.getWindow().getDecorView());
        if (root != activity.getWindow().getDecorView())
            printTexts(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        save(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
        if (root != activity.getWindow().getDecorView())
            save(root, new File(dir, name + "-dialog.png"));
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children, and an empty TextView prints
        // nothing.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    private static void save(View view, File file) throws Exception {
        // A view that has not been laid out has zero size, which createBitmap rejects, so nothing
        // is saved for it.
        if (view.getWidth() == 0 || view.getHeight() == 0)
            return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
