/*
 * Checks the three-step chooser dialog (university, faculty, year) opened from MainActivity's
 * drawer header. Each step loads its choices from the local server, and waitForChoices polls until
 * the spinner is visible and lists exactly the expected titles in order. Next moves one step on,
 * or on the last step saves the chosen ids and their titles through Shared and closes the dialog;
 * Back returns one step. With the server unreachable, the dialog closes with a toast and nothing
 * is saved.
 */
package com.melmelio.team.app.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.melmelio.team.app.it.utility.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogSetUnivTest extends AppTestBase {

    /** Opens the dialog from the drawer header's prompt, shown while nothing is chosen. */
    private static Dialog openFromDrawerHeader(MainActivity activity) {
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        // The prompt layout is expected to be visible only while no university is saved; the
        // assertion guards that state before the click.
        assertEquals(View.VISIBLE, header.findViewById(R.id.LayoutNoUnivForCountLecture).getVisibility());
        header.findViewById(R.id.insertUnivForCountLecture).performClick();
        // The click opens the dialog, so the most recently shown dialog is the one under test.
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForChoices(Spinner spinner, String... titles) {
        waitFor(() -> {
            // The adapter's own count: the spinner's lags behind a list that the dialog clears.
            List<Object> items = new ArrayList<>();
            // The adapter is re-read on each pass, so a missing adapter gives an empty list, which
            // fails the comparison and keeps the wait going.
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
                items.add(spinner.getAdapter().getItem(i));
            return spinner.getVisibility() == View.VISIBLE && items.equals(Arrays.asList(titles));
        });
    }

    @Test
    public void threeStepsFromTheServerAreSavedWithTheirCrumbs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button prompt = activity.findViewById(R.id.nav_view).findViewById(R.id.insertUnivForCountLecture);
        Dialog dialog = openFromDrawerHeader(activity);
        Spinner spinner = dialog.findViewById(R.id.spinnerSelect);
        Button next = dialog.findViewById(R.id.buttonNext);
        Button back = dialog.findViewById(R.id.buttonBack);
        waitForChoices(spinner, "Tishreen University", "Tartus University", "Damascus University");
        // Back is hidden on the first step.
        assertEquals(View.GONE, back.getVisibility());
        next.performClick();
        waitForChoices(spinner, "Faculty of Informatics Engineering");
        back.performClick();
        // Going back must bring the first step's list back unchanged.
        waitForChoices(spinner, "Tishreen University", "Tartus University", "Damascus University");
        next.performClick();
        waitForChoices(spinner, "Faculty of Informatics Engineering");
        next.performClick();
        waitForChoices(spinner, "First Year", "Second Year");
        // On the last step Next is labelled finish.
        assertEquals(activity.getString(R.string.finish), next.getText().toString());
        spinner.setSelection(1);
        // Idling delivers the spinner's selection callback before Next reads the choice.
        shadowOf(Looper.getMainLooper()).idle();
        next.performClick();

        assertFalse(dialog.isShowing());
        // After saving, the prompt shows a check mark.
        assertEquals("\u2713", prompt.getText().toString());
        Context context = activity;
        // The saved ids are those of the server entries picked: the first university and faculty,
        // then the year at index 1.
        assertEquals(Integer.valueOf(1), Shared.getUnivID(context));
        assertEquals(Integer.valueOf(1), Shared.getCollegeID(context));
        assertEquals(Integer.valueOf(2), Shared.getYearID(context));
        // The saved crumbs are the chosen titles in step order.
        assertArrayEquals(new String[]{"Tishreen University", "Faculty of Informatics Engineering", "Second Year"},
                Shared.getPathFolder(context));
    }

    @Test
    public void serverDownShowsToastAndClosesTheDialog() {
        // Going offline before launch makes the first request of the dialog fail.
        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = openFromDrawerHeader(activity);
        waitFor(() -> !dialog.isShowing());
        assertTrue(ShadowToast.showedToast("فشل الاتصال الرجاء المحاولة بعد نصف دقيقة"));
        // Nothing is saved when the dialog closes on failure.
        assertNull(Shared.getUnivID(activity));
    }
}
