/*
 * Checks the about screen and the developer profile under Robolectric by launching activities,
 * clicking their views and reading the intents Robolectric records as started. The update check is
 * driven against a local server whose app details the test can extend before checking.
 * checkForUpdate clicks and then runs the main looper until the loading dialog closes. In the
 * offline tests the app has only what the earlier online check saved, so the online check must run
 * first within the same test.
 */
package com.melmelio.team.app.it;

import static com.melmelio.team.app.it.MainActivityTest.dialogsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melmelio.team.app.it.utility.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;

public class AboutActivityTest extends AppTestBase {

    private static AboutActivity launch() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before any helper clicks them.
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static Intent click(Activity activity, int id) {
        // performClick runs the listener at once; getNextStartedActivity then removes and returns
        // the oldest intent recorded as started, or null if the click started nothing.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps "check for update" and waits until the answer or the failure closes the loading dialog. */
    private static void checkForUpdate(AboutActivity activity) {
        activity.findViewById(R.id.CheckForUpdate).performClick();
        String loading = activity.getString(R.string.dialog_loading_wait);
        // Asserting the loading dialog right after the click keeps the wait below from passing at
        // once when no check started.
        assertFalse(dialogsWith(loading).isEmpty());
        waitFor(() -> dialogsWith(loading).isEmpty());
    }

    /** Serves the app details with these properties over the stand-in data's. */
    private void serveAppDetails(String properties) throws IOException {
        // Callers begin the text with a newline so the appended keys start on a line of their own.
        // useOwnData also points the app at a new server on the copy, so this must run before the
        // update check.
        Files.write(new File(useOwnData(), "app.properties").toPath(), properties.getBytes(), StandardOpenOption.APPEND);
    }

    private static String dialogTexts(String title) {
        // Takes the first dialog whose texts match the title and returns its visible texts, one
        // per line; fails if no such dialog was shown.
        return visibleTexts(dialogsWith(title).get(0).getWindow().getDecorView());
    }

    @Test
    public void showsVersionContactYearAndDeveloperPicturesToPreview() throws InterruptedException {
        AboutActivity about = launch();
        assertEquals("3.5", text(about, R.id.textVersion));
        assertEquals("contact@mail.example", text(about, R.id.emailContactUs));
        // The expected text is formatted with the current year, so the check holds in any year.
        assertEquals(about.getString(R.string.rbcs_team_year, Calendar.getInstance().get(Calendar.YEAR)),
                text(about, R.id.rbcs_team_year));
        Intent profile = click(about, R.id.viewProfileDeveloper);
        DeveloperProfileActivity developer = Robolectric.buildActivity(DeveloperProfileActivity.class, profile).setup().get();
        // The cover gets a click listener only once the developer details have arrived, so this
        // waits for the server's answer.
        waitFor(() -> developer.findViewById(R.id.coverDeveloper).hasOnClickListeners());
        // The expected URLs carry the port chosen when the server started, so they must come from
        // the server's answer.
        String pictures = "http://127.0.0.1:" + server.getPort() + "/files/pictures/";
        assertEquals(pictures + "developer_cover.png", click(developer, R.id.coverDeveloper).getStringExtra("url"));
        Intent preview = click(developer, R.id.picDeveloper);
        assertEquals(PreviewPictureActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(pictures + "developer_avatar.png", preview.getStringExtra("url"));

        // leaving before the answer comes: the late answer leaves the finished profile alone
        Robolectric.buildActivity(DeveloperProfileActivity.class, profile).create().destroy();
        // The test asserts nothing after this point; it fails only if delivering the late answer
        // to the destroyed activity throws.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactAndLinksStartIntents() {
        AboutActivity about = launch();
        // The started intent wraps the mail intent in EXTRA_INTENT.
        Intent mail = click(about, R.id.contactUs).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@mail.example", mail.getDataString());
        // Links and URLs are paired by index; each click must start an intent whose data is the
        // matching URL.
        int[] links = {R.id.linkedinPage, R.id.facebookPage, R.id.instagramPage, R.id.youtubeChanel};
        String[] urls = {"https://www.linkedin.com/company/sample-company/", "http://www.facebook.com/sample.page",
                "http://instagram.com/_u/sample.page", "https://www.youtube.com/user/SampleChannel"};
        for (int i = 0; i < links.length; i++)
            assertEquals(urls[i], click(about, links[i]).getDataString());
    }

    @Test
    public void sameVersionSaysLatestClearsPendingUpdateAndShowsTheMessageOnce() throws IOException {
        serveAppDetails("\nversion=1\n");
        AboutActivity about = launch();
        // A pending update flag is set first so the check can be seen clearing it.
        Shared.shouldUpdate(about, true);
        checkForUpdate(about);
        assertTrue(ShadowToast.showedToast(about.getString(R.string.You_are_on_the_latest_version_already)));
        assertFalse(Shared.isShouldUpdate(about));
        assertTrue(dialogsWith(about.getString(R.string.new_version_avalible)).isEmpty());
        // Shown dialogs stay recorded, so a count of one after the second check means that check
        // showed no new message.
        assertEquals(1, dialogsWith("Welcome").size());
        checkForUpdate(about);
        assertEquals(1, dialogsWith("Welcome").size());
    }

    @Test
    public void lockedMessageClosesTheAppAndIsShownAgainOffline() throws IOException {
        serveAppDetails("\nversion=1\nlocked=1\n");
        AboutActivity about = launch();
        checkForUpdate(about);
        Dialog message = dialogsWith("Welcome").get(0);
        // With locked set, the message has no don't-show-again box and cannot be cancelled.
        assertEquals(View.GONE, message.findViewById(R.id.checkBoxNotShowMessageAgain).getVisibility());
        assertFalse(shadowOf(message).isCancelable());
        message.findViewById(R.id.BTN_ok).performClick();
        assertTrue(about.isFinishing());

        goOffline();
        // Clearing the recorded dialogs makes the count below cover only the offline launch.
        ShadowDialog.reset();
        checkForUpdate(launch());
        assertEquals(1, dialogsWith("Welcome").size());
    }

    @Test
    public void offlineShowsTheSavedUpdateBeforeTheSavedMessage() throws IOException {
        // Only locked is appended; the update dialog comes from the version already in the data.
        serveAppDetails("\nlocked=1\n");
        AboutActivity about = launch();
        checkForUpdate(about);
        String update = about.getString(R.string.new_version_avalible);
        // The online dialog's texts are kept to compare with what the offline check shows.
        String online = dialogTexts(update);
        goOffline();
        ShadowDialog.reset();
        checkForUpdate(launch());
        assertEquals(online, dialogTexts(update));
        // While the saved update dialog is up, the saved message is not shown.
        assertTrue(dialogsWith("Welcome").isEmpty());
    }
}
