/*
 * Tests MainActivity under Robolectric against AppTestBase's stub server. It covers the drawer
 * header counts, fragment switching and the three-step back exit, the update and server-message
 * dialogs at launch, and the report, share and page links. Helpers launch the activity, pick
 * drawer items and return the intent that followed, and find the showing dialogs by their visible
 * text.
 */
package com.melmelio.team.app.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmelio.team.app.it.fragment.LectureFragment;
import com.melmelio.team.app.it.utility.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MainActivityTest extends AppTestBase {

    /** The showing dialogs whose visible texts contain the text. */
    static List<Dialog> dialogsWith(String text) {
        // distinct drops a dialog listed more than once among the shown dialogs, and only dialogs
        // still showing count.
        return ShadowDialog.getShownDialogs().stream().distinct()
                .filter(d -> d.isShowing() && visibleTexts(d.getWindow().getDecorView()).contains(text))
                .collect(Collectors.toList());
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks the drawer item and returns the activity it started, if any. */
    private static Intent select(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        // getNextStartedActivity gives null when the pick started nothing, and each call consumes
        // the intent it returns.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerSwitchesFragmentsHeaderShowsCountsBackTwiceExits() throws IOException {
        File data = useOwnData();
        // Stamping every file of the university three days back counts them in the month and the
        // week but not the day: 5, 5, 0.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        try (Stream<Path> files = Files.walk(new File(data, "lectures/current/1-Tishreen University").toPath())) {
            files.forEach(path -> path.toFile().setLastModified(threeDaysAgo));
        }
        Context app = RuntimeEnvironment.getApplication();
        // The saved choice hides the header's no-university layout and lets the counts load.
        Shared.setUnivID(app, 1);
        Shared.setCollegeID(app, 1);
        Shared.setYearID(app, 1);
        Shared.setLevelID(app, 3);
        Shared.setPathFolder(app, "Tishreen University,Faculty of Informatics Engineering,First Year,");
        MainActivity activity = launch();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(View.GONE, header.findViewById(R.id.LayoutNoUnivForCountLecture).getVisibility());
        waitFor(() -> text(header, R.id.lecturesMonth).equals("5"));
        assertEquals("5", text(header, R.id.lecturesWeek));
        assertEquals("0", text(header, R.id.lecturesDay));

        select(activity, R.id.Lectures);
        // Idling runs the posted fragment transaction before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMain) instanceof LectureFragment);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The first back opens the drawer, the second shows the toast and keeps the activity, and
        // the third finishes it.
        activity.onBackPressed();
        waitFor(() -> {
            drawer.computeScroll(); // the drawer's slide, which only drawing would move on
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.please_press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeShowsUpdateAndServerMessageUntilDontShowAgain() {
        MainActivity activity = launch();
        String update = activity.getString(R.string.new_version_avalible);
        // At launch the update dialog shows and sets the update flag, and the server message shows
        // in a separate dialog that opens with Welcome.
        waitFor(() -> !dialogsWith(update).isEmpty());
        assertTrue(Shared.isShouldUpdate(activity));
        Dialog message = dialogsWith("Welcome").get(0);
        assertTrue(visibleTexts(message.getWindow().getDecorView()).contains("New lectures are added every week."));
        // Ticking the box before OK stores the choice. After the shown dialogs are reset, a second
        // launch shows the update dialog but not the message.
        message.findViewById(R.id.checkBoxNotShowMessageAgain).performClick();
        message.findViewById(R.id.BTN_ok).performClick();
        assertFalse(message.isShowing());
        assertFalse(activity.isFinishing());

        ShadowDialog.reset();
        launch();
        waitFor(() -> !dialogsWith(update).isEmpty());
        assertTrue(dialogsWith("Welcome").isEmpty());
    }

    @Test
    public void reportShareAndPageLinksStartIntents() {
        MainActivity activity = launch();
        select(activity, R.id.report);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.ET_ReportChoseCollege)).setText("Tishreen IT");
        ((EditText) report.findViewById(R.id.ET_ReportMassage)).setText("A lecture is missing");
        // Send puts the college text, a line between and the message into the email body, delivers
        // the email inside a chooser read from EXTRA_INTENT, and closes the dialog; (?s) lets the
        // dot span lines.
        report.findViewById(R.id.BTN_ReportSend).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@studyapp.example", email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).matches("(?s)Tishreen IT\n.*\nA lecture is missing"));
        assertFalse(report.isShowing());

        // Share also arrives as a chooser, whose text starts with the share message.
        Intent share = select(activity, R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.msg_share)));

        // Each page item starts a plain VIEW intent for the URL at the same index.
        int[] items = {R.id.facebook, R.id.instagram, R.id.youtube, R.id.webSite};
        String[] urls = {"http://www.facebook.com/example.page", "http://instagram.com/_u/example.page",
                "https://www.youtube.com/user/ExampleChannel", "http://www.studyapp.example"};
        for (int i = 0; i < items.length; i++) {
            Intent view = select(activity, items[i]);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }
}
