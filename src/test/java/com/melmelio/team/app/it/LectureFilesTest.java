/*
 * Checks MainActivity's lecture file pages (the offline lectures tab, quick access and recent
 * lectures) on files copied into the test's external storage under RBCs/Lecture/2019. lecture()
 * copies a sample PDF to a path there, and offlinePage and show open a page and return its list.
 * row finds a list child by its first visible text, near looks up the view tree for views outside
 * the list, and option clicks one item in a row's options sheet. checkFileActions leaves its file
 * deleted, so each test calls it last for that file. Each test sets main before calling any helper
 * that uses it.
 */
package com.melmelio.team.app.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.RestConstants;
import com.melmelio.team.app.it.utility.Shared;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import customView.CustomImageView;

public class LectureFilesTest extends AppTestBase {

    /**
     * The sample PDF is read from the server data folder, relative to the working directory.
     */
    private static final String PDF = "stubs/server/data/lectures/current/1-Tishreen University/1-Faculty of Informatics Engineering/"
            + "1-First Year/1-First Semester/2-Mathematics 1/1-Theoretical/1-Lecture_01.pdf";
    /**
     * FileProvider content URI for files under RBCs/Lecture/2019; a file's path below that folder
     * is appended to it.
     */
    private static final String URI = "content://com.melmelio.team.app.it.provider/external_files/RBCs/Lecture/2019/";

    private MainActivity main;

    @Test
    public void offlinePageBrowsesOpensSharesDeletesAndPinsFolders() throws Exception {
        File pdf = lecture("Physics/Lecture_01.pdf");
        RecyclerView list = offlinePage();
        // Tapping the flash pins the file's parent folder to quick access, and the icon turns
        // yellow.
        flash(list, "Physics").performClick();
        idle();
        assertEquals(Collections.singletonList(pdf.getParent()), Shared.loadQuickAccess(main));
        assertEquals(R.drawable.vector_flash_yelow, flash(list, "Physics").getImageResourceId());

        // a long press shows the folder's options and opens no folder behind them
        long down = SystemClock.uptimeMillis();
        // A long press is built by hand: ACTION_DOWN, then the looper runs 200 ms past the
        // long-press timeout so the long-press callback fires, then ACTION_UP with the same down
        // time.
        row(list, "Physics").dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        row(list, "Physics").dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Back stays hidden, so the long press opened the options without entering the folder.
        assertEquals(View.GONE, near(list, R.id.btn_back).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        row(list, "Physics").performClick();
        idle();
        // A plain click enters the folder, and the path line shows its name.
        assertEquals("Physics", ((TextView) near(list, R.id.textPath)).getText().toString());
        row(list, "Lecture_01.pdf").findViewById(R.id.openFile).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(pdf.getPath(), open.getStringExtra("path"));
        // After the file actions the folder is empty, so the empty view shows.
        checkFileActions(list, "Lecture_01.pdf", pdf, URI + "Physics/Lecture_01.pdf");
        assertEquals(View.VISIBLE, near(list, R.id.layoutEmpty).getVisibility());

        near(list, R.id.btn_back).performClick();
        idle();
        assertEquals(View.GONE, near(list, R.id.btn_back).getVisibility());
        // Back returns to the top level, where only the folder is listed.
        assertEquals("Physics\n", visibleTexts(list));
    }

    @Test
    public void quickAccessListsOpensAndUnpinsPinnedFolders() throws Exception {
        File folder = lecture("Physics/Lecture_01.pdf").getParentFile();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A path that does not exist is pinned before the real folder.
        MethodApp.addToQuickAccess(main, RestConstants.ROOT_PATH + "/RBCs/Lecture/2019/Gone");
        MethodApp.addToQuickAccess(main, folder.getPath());
        RecyclerView list = show(R.id.QuickAccess);
        assertEquals("Physics\n", visibleTexts(list));
        // The missing path is neither listed nor kept in the saved list.
        assertEquals(Collections.singletonList(folder.getPath()), Shared.loadQuickAccess(main));

        row(list, "Physics").performClick();
        idle();
        assertTrue(visibleTexts(list).contains("Lecture_01.pdf"));
        near(list, R.id.btn_back).performClick();
        idle();
        flash(list, "Physics").performClick();
        idle();
        // Tapping the flash again unpins the folder and restores the plain icon.
        assertEquals(R.drawable.vector_flash, flash(list, "Physics").getImageResourceId());
        assertTrue(Shared.loadQuickAccess(main).isEmpty());

        show(R.id.HomePage);
        // Leaving the page and opening it again rebuilds the list from the now empty saved list.
        list = show(R.id.QuickAccess);
        assertEquals(View.VISIBLE, near(list, R.id.layoutEmpty).getVisibility());
        assertEquals(main.getString(R.string.quick_access_empty),
                ((TextView) near(list, R.id.textEmpty)).getText().toString());
    }

    @Test
    public void recentPageListsOpenedPdfsNewestFirstAndCleansHistory() throws Exception {
        File one = lecture("A/One.pdf"), two = lecture("B/Two.pdf");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens one, a file that does not exist, two, and then one again.
        for (File file : Arrays.asList(one, new File(one.getParent(), "Gone.pdf"), two, one))
            MethodApp.openPdf(main, file.getPath(), false);
        RecyclerView list = show(R.id.RecentLectures);
        assertTrue(visibleTexts(list).startsWith("One.pdf\n") && visibleTexts(list).contains("Two.pdf"));
        // The history keeps each existing file once; one, opened last, comes first, and the
        // missing file is left out.
        assertEquals(Arrays.asList(one.getPath(), two.getPath()), Shared.loadRecentLectures(main));

        // Clears the intents started by the openPdf calls so the next one read comes from the
        // click.
        shadowOf(main).clearNextStartedActivities();
        row(list, "Two.pdf").findViewById(R.id.openFile).performClick();
        assertEquals(two.getPath(), shadowOf(main).getNextStartedActivity().getStringExtra("path"));
        checkFileActions(list, "Two.pdf", two, URI + "B/Two.pdf");

        ((Toolbar) near(list, R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionCleanHistory, 0);
        idle();
        assertTrue(Shared.loadRecentLectures(main).isEmpty());
        assertEquals(View.VISIBLE, near(list, R.id.layoutEmpty).getVisibility());
    }

    @Test
    public void offlineListMarksUnfinishedDownloadsAndShowsEmptyFolders() throws Exception {
        RecyclerView list = offlinePage();
        // With no files yet, the page shows its empty view.
        assertEquals(View.VISIBLE, near(list, R.id.layoutEmpty).getVisibility());

        File part = lecture("Physics/Part.pdf");
        lecture("Physics/Done.pdf");
        // The Empty folder sits beside Physics, directly under the 2019 folder.
        assertTrue(new File(part.getParentFile().getParent(), "Empty").mkdir());
        List<Download> downloads = new ArrayList<>();
        // A download to port 9, where nothing answers, targets Part.pdf's path, so the download
        // library keeps a failed record for that file.
        DataManger.fetch.enqueue(new Request("http://127.0.0.1:9/Part.pdf", part.getPath()), r -> { }, e -> { });
        DataManger.fetch.getDownloads(downloads::addAll);
        waitFor(() -> !downloads.isEmpty() && downloads.get(0).getStatus() == Status.FAILED);
        ViewPager pager = main.findViewById(R.id.containerViewPager);
        pager.setCurrentItem(0);
        // Moving the pager away and back reloads the list with the new files.
        pager.setCurrentItem(2);
        idle();
        // Both folders are listed, Empty first, even though Empty has no files.
        assertEquals("Empty\nPhysics\n", visibleTexts(list));

        row(list, "Physics").performClick();
        idle();
        assertEquals(View.VISIBLE, row(list, "Part.pdf").findViewById(R.id.isDownloading).getVisibility());
        // Part.pdf, which has an unfinished download record, is marked as downloading and cannot
        // be opened; Done.pdf is shown normally.
        assertEquals(View.GONE, row(list, "Part.pdf").findViewById(R.id.openFile).getVisibility());
        assertEquals(View.GONE, row(list, "Done.pdf").findViewById(R.id.isDownloading).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Done.pdf").findViewById(R.id.openFile).getVisibility());
        // Done.pdf is deleted behind the list's back, so Info must answer with a toast and close
        // the sheet.
        assertTrue(new File(part.getParent(), "Done.pdf").delete());
        option(list, "Done.pdf", R.id.Info);
        assertEquals("الملف غير موجود", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        near(list, R.id.btn_back).performClick();
        idle();
        row(list, "Empty").performClick();
        idle();
        // An empty folder shows the empty view.
        assertEquals(View.VISIBLE, near(list, R.id.layoutEmpty).getVisibility());
    }

    /** Share, open with, info and delete from the row's options sheet; the file ends deleted. */
    private void checkFileActions(RecyclerView list, String title, File file, String uri) {
        option(list, title, R.id.share_file);
        // The share intent is wrapped in EXTRA_INTENT, and its stream is the file's content URI.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        option(list, title, R.id.Open_with);
        Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData().toString());
        option(list, title, R.id.Info);
        // The info dialog shows the file's full path.
        assertEquals(file.getPath(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pathFile)).getText().toString());
        option(list, title, R.id.delete);
        // Delete asks for confirmation; the positive button removes the file and its row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertFalse(visibleTexts(list).contains(title));
    }

    private void option(RecyclerView list, String title, int id) {
        row(list, title).findViewById(R.id.imgViewOptions).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static File lecture(String path) throws Exception {
        // ROOT_PATH is set to the external storage directory before each test.
        File file = new File(RestConstants.ROOT_PATH + "/RBCs/Lecture/2019/" + path);
        file.getParentFile().mkdirs();
        // Files.copy throws if the target exists, so each path can be created only once per test.
        Files.copy(new File(PDF).toPath(), file.toPath());
        return file;
    }

    private RecyclerView offlinePage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(R.id.Lectures);
        ((ViewPager) main.findViewById(R.id.containerViewPager)).setCurrentItem(2);
        idle();
        return main.findViewById(R.id.recyclerViewLectureOffline);
    }

    private RecyclerView show(int drawerItem) {
        // The drawer's handler is called directly with the menu item, as a drawer tap would.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(drawerItem));
        idle();
        // The recent page has its own list; the other pages use the offline list's id.
        return main.findViewById(drawerItem == R.id.RecentLectures ? R.id.recyclerViewResentLecture : R.id.recyclerViewLectureOffline);
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleTexts(list.getChildAt(i)).startsWith(title + "\n"))
                return list.getChildAt(i);
        throw new AssertionError(title + " not in " + visibleTexts(list));
    }

    private static View near(View view, int id) {
        View found = view.findViewById(id);
        // The search goes up parent by parent, so ids of the page around the list (back button,
        // empty view, toolbar) can be found from the list itself.
        return found != null ? found : near((View) view.getParent(), id);
    }

    private static CustomImageView flash(RecyclerView list, String title) {
        return row(list, title).findViewById(R.id.imgFlash);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
