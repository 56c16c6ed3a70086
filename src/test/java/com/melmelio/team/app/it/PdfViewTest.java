/*
 * Checks that a downloaded lecture opens in PDFViewActivity with its name, page count, page jump,
 * night mode and tap-to-toggle toolbar. With the external setting on, the same lecture goes out as
 * a chooser carrying a content URI. copy places a stub server PDF under the lecture root without
 * its name prefix, as a download would. Both opened files end up in the recent lectures list, the
 * newest first.
 */
package com.melmelio.team.app.it;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.RestConstants;
import com.melmelio.team.app.it.utility.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class PdfViewTest extends AppTestBase {

    /**
     * Stub server data for one subject; folders and files here keep their "N-" prefixes.
     */
    private static final String LECTURES = "stubs/server/data/lectures/current/1-Tishreen University/"
            + "1-Faculty of Informatics Engineering/1-First Year/1-First Semester/1-Programming 1/";

    @Test
    public void opensInViewerWithPagesJumpNightModeAndTapOrInOutsideApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pdf = copy("1-Theoretical/1-Lecture_01.pdf");
        // With the external setting off, openPdf starts the in-app viewer and passes the file in
        // the intent.
        MethodApp.openPdf(app, pdf.getPath(), false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), intent.getComponent().getClassName());
        PDFViewActivity viewer = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        assertEquals("Lecture_01.pdf", ((TextView) viewer.findViewById(R.id.nameLecture)).getText().toString());
        assertEquals("3", ((TextView) viewer.findViewById(R.id.totalPage)).getText().toString());
        TextView page = viewer.findViewById(R.id.currentPage);
        // A page past the last is clamped, so 9 of 3 pages shows 3.
        page.setText("9");
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("3", page.getText().toString());
        page.setText("99999999999"); // too large for a page number: no jump, and the viewer stays
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);

        View toolbar = viewer.findViewById(R.id.toolbar);
        // Night mode tints the toolbar with grayDarkAlpha.
        viewer.findViewById(R.id.viewMode).performClick();
        assertEquals(viewer.getResources().getColor(R.color.grayDarkAlpha), ((ColorDrawable) toolbar.getBackground()).getColor());
        View pdfView = viewer.findViewById(R.id.pdfView);
        // Each tap on the page flips the toolbar: the first hides it and the second shows it
        // again.
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            long now = SystemClock.uptimeMillis();
            pdfView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(visibility, toolbar.getVisibility());
        }

        File other = copy("2-Practical/1-Lab_01.pdf");
        // With the external setting on, the same call wraps a VIEW intent of PDF type in a
        // chooser, and the file path becomes a content URI under the app's provider.
        Shared.openPDFExternallyApp(app, true);
        MethodApp.openPdf(app, other.getPath(), false);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.melmelio.team.app.it.provider/external_files/RBCs/Lecture/2019/Lab_01.pdf",
                view.getData().toString());
        // Recent lectures list the last opened first.
        assertEquals(Arrays.asList(other.getPath(), pdf.getPath()), Shared.loadRecentLectures(app));
    }

    /** A lecture of the server's data, as downloaded under the lecture root. */
    private static File copy(String lecture) throws Exception {
        File from = new File(LECTURES + lecture);
        // substring(2) drops the two-character prefix, so "1-Lab_01.pdf" is saved as "Lab_01.pdf".
        File to = new File(RestConstants.ROOT_PATH + "/RBCs/Lecture/2019", from.getName().substring(2));
        to.getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so each lecture can be copied only once
        // per data root.
        Files.copy(from.toPath(), to.toPath());
        return to;
    }
}
