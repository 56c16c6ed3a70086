/*
 * Covers SplashScreenActivity's storage permission handling and its old-data step, each path
 * ending in MainActivity. Lecture files are written under RestConstants.ROOT_PATH/RBCs/Lecture. A
 * folder with a numeric name counts as current data, and one with any other name as old data,
 * which brings up a dialog offering to copy it to download or delete it. Denial paths call
 * onRequestPermissionsResult by hand, and the rationale flag decides between the retry button and
 * the settings dialog. startedBy waits for the next started intent, so the checks hold whether the
 * splash moves on at once or after its logo plays.
 */
package com.melmelio.team.app.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.melmelio.team.app.it.utility.RestConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SplashScreenActivityTest extends AppTestBase {

    private static final String MAIN = MainActivity.class.getName();

    /** Waits for the next activity the given one starts and returns its class name. */
    static String startedBy(Activity activity) {
        // A one-element array lets the lambda store the intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null result must
        // be kept here rather than fetched again.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /**
     * Granting before setup means the permission is already held when the activity starts.
     */
    private static SplashScreenActivity launchGranted() {
        grantStorage();
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /**
     * Each lecture.pdf holds its folder name as bytes, so the copy test can recognise the copied
     * file by its content.
     */
    private static File lecture(String folder) throws IOException {
        File file = new File(RestConstants.ROOT_PATH + "/RBCs/Lecture/" + folder + "/lecture.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), folder.getBytes());
        return file;
    }

    private static void deny(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Taking this recorded intent off the queue keeps startedBy from returning it in place of
        // the MainActivity intent.
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        // Both results are denied, one for each of the two requested permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void grantedWithoutOldDataPlaysLogoThenOpensMain() throws IOException {
        // Each round builds a fresh activity, and the second round sees the numeric folder written
        // just before it.
        for (int launch = 0; launch < 2; launch++) {
            // first without an RBCs/Lecture folder, then with a numeric (new data) folder only
            if (launch == 1)
                lecture("2019");
            SplashScreenActivity activity = launchGranted();
            // Right after setup there is neither an old-data dialog nor a started intent;
            // MainActivity must come only later, after the logo.
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(MAIN, startedBy(activity));
        }
    }

    @Test
    public void oldDataIsCopiedToDownload() throws IOException {
        lecture("Old Subject");
        SplashScreenActivity activity = launchGranted();
        // The copy button leads to a second dialog counting the files to copy; a single lecture
        // gives "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCopyOldData).performClick();
        Dialog copy = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) copy.findViewById(R.id.totalNumFiles)).getText().toString());
        copy.findViewById(R.id.buttonStartCopy).performClick();
        View done = copy.findViewById(R.id.buttonDoneCopy);
        // The done button appears only once copying has finished, and the copy must then have the
        // same bytes as the source.
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        File copied = new File(RestConstants.ROOT_PATH + "/download/Old Subject/lecture.pdf");
        assertArrayEquals("Old Subject".getBytes(), Files.readAllBytes(copied.toPath()));
        done.performClick();
        assertEquals(MAIN, startedBy(activity));
    }

    @Test
    public void oldDataIsDeletedKeepingNumericFolders() throws IOException {
        // Deleting must remove the non-numeric folder and keep the numeric one.
        File old = lecture("Old Subject");
        File year = lecture("2019");
        SplashScreenActivity activity = launchGranted();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDeleteOldData).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.onBackPressed(); // back does not leave the splash stuck without a dialog
        assertTrue(confirm.isShowing());
        // Confirming deletes the old data and goes on to MainActivity.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MAIN, startedBy(activity));
        // The whole "Old Subject" folder is gone, not only its file.
        assertFalse(old.getParentFile().exists());
        assertTrue(year.exists());
    }

    @Test
    public void deniedShowsRetryButtonAndToast() {
        // With the rationale flag set, a denial shows the retry button and a toast; the next test
        // leaves the flag unset and gets the settings dialog instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // Built without grantStorage, so there is a pending request for deny to answer.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        deny(activity);
        View retry = activity.findViewById(R.id.btn_needPermission);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(activity.getString(R.string.permission_is_required_to_complete_the_work),
                ShadowToast.getTextOfLatestToast());
        // Granting before the retry tap lets the second attempt succeed; the button hides at once.
        grantStorage();
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(MAIN, startedBy(activity));
    }

    @Test
    public void neverAskAgainOffersSettingsAndGoesOnWhenGrantedThere() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity activity = controller.get();
        deny(activity);
        // The dialog's ok button opens the app details settings page for this package, where the
        // user would grant the permission.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        grantStorage();
        // A pause and resume stands for returning from settings; on resume the splash sees the
        // granted permission, closes the dialog and moves on.
        controller.pause().resume();
        assertFalse(dialog.isShowing());
        assertEquals(MAIN, startedBy(activity));
    }
}
