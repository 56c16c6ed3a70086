/*
 * Drives the lecture screens of MainActivity under Robolectric against AppTestBase's stub server
 * and data folders, covering browsing, sorting, downloads, the saved profile and the download row
 * states. Most tests call openLectures first. It launches the activity and keeps the
 * LectureFragment and its LectureOnlineFragment child in fields that the helpers read. Helpers
 * find list rows by the first line of their visible text and poll with waitFor, because loads and
 * downloads finish off the main thread. Server folders carry an "N-" prefix that the app drops
 * from titles, so "1-Tishreen University" lists as "Tishreen University".
 */
package com.melmelio.team.app.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmelio.team.app.it.adapter.AdapterLectureDownloading;
import com.melmelio.team.app.it.fragment.LectureDownloadingFragment;
import com.melmelio.team.app.it.fragment.LectureFragment;
import com.melmelio.team.app.it.fragment.LectureOnlineFragment;
import com.melmelio.team.app.it.model.Lecture;
import com.melmelio.team.app.it.model.LectureDownload;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MyProfile;
import com.melmelio.team.app.it.utility.RestConstants;
import com.melmelio.team.app.it.utility.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LectureTest extends AppTestBase {

    private static final String TISHREEN = "Tishreen University";
    private static final String INFORMATICS = "Faculty of Informatics Engineering";
    /**
     * Titles below the first year, in the order walk opens them: semester, subject, then lecture
     * type.
     */
    private static final String[] PROGRAMMING_1 = {"First Semester", "Programming 1", "Theoretical"};

    /**
     * Set by openLectures; every helper that reads a list or the crumbs goes through these.
     */
    private MainActivity main;
    private LectureFragment lectures;
    private LectureOnlineFragment online;

    @Test
    public void browsesLevelsWithCrumbsBackRefreshArchiveSortAndColumns() throws Exception {
        // useOwnData gives a data folder this test may change. The stamps set next make Tartus the
        // newest, Tishreen the middle and Damascus the oldest, which sort 1 relies on.
        File data = useOwnData();
        String current = data + "/lectures/current/";
        new File(current + "1-" + TISHREEN).setLastModified(1546300800000L);
        new File(current + "2-Tartus University").setLastModified(1577836800000L);
        new File(current + "3-Damascus University").setLastModified(1514764800000L);
        openLectures();
        // Default sort 0 orders by name, and the top level shows no back button.
        expect(online.recyclerViewLectureOnline, "Damascus University", "Tartus University", TISHREEN);
        assertEquals(View.GONE, online.btn_back.getVisibility());

        // Sort 1 puts the newest folder first, following the stamps above, and the choice is saved
        // in Shared.
        sortBy(1);
        expect(online.recyclerViewLectureOnline, "Tartus University", TISHREEN, "Damascus University");
        assertEquals(1, Shared.getTypeSortLecture(main));
        sortBy(0);
        expect(online.recyclerViewLectureOnline, "Damascus University", "Tartus University", TISHREEN);
        // Changing the view type switches the grid to two spans and saves that choice.
        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.actionChangeTypeView));
        assertEquals(2, ((GridLayoutManager) online.recyclerViewLectureOnline.getLayoutManager()).getSpanCount());
        assertTrue(Shared.isTwoColumns(main));

        // Six levels down, from university to lecture type, MyProfile.level reaches 6 and the
        // crumbs list every step.
        walk(TISHREEN, INFORMATICS, "First Year");
        walk(PROGRAMMING_1);
        assertEquals(6, MyProfile.level);
        expect(online.recyclerViewLectureOnline, "Lecture_01.pdf", "Lecture_02.pdf");
        expect(crumbs(), TISHREEN, INFORMATICS, "First Year", "First Semester", "Programming 1", "Theoretical");
        assertEquals(View.VISIBLE, online.btn_back.getVisibility());

        // Back goes up one level to the two lecture types; tapping crumb 0 jumps straight to the
        // university and leaves one crumb.
        online.btn_back.performClick();
        expect(online.recyclerViewLectureOnline, "Practical", "Theoretical");
        crumbs().findViewHolderForAdapterPosition(0).itemView.performClick();
        expect(crumbs(), TISHREEN);
        expect(online.recyclerViewLectureOnline, INFORMATICS);

        // A folder made on disk after loading shows only after a pull to refresh, which must also
        // stop the spinner.
        new File(current + "1-" + TISHREEN + "/2-Faculty of Medicine").mkdir();
        pullToRefresh();
        expect(online.recyclerViewLectureOnline, INFORMATICS, "Faculty of Medicine");
        assertFalse(online.swipeRefreshLayout.isRefreshing());

        // The toggle switches to the other data set, which lists only Tishreen and builds paths
        // under 2018 instead of 2019.
        main.findViewById(R.id.customToggleButton).performClick();
        expect(online.recyclerViewLectureOnline, TISHREEN);
        walk(TISHREEN);
        assertEquals(RestConstants.ROOT_PATH + "/RBCs/Lecture/2018/" + TISHREEN, online.getCurrentPath());
        expect(online.recyclerViewLectureOnline, INFORMATICS);
    }

    @Test
    public void downloadsQueuePauseResumeCancelRetryThenOpen() throws Exception {
        // The saved choice starts the browser at First Year, so walking the three remaining titles
        // reaches the lecture list.
        saveChoice();
        openLectures();
        walk(PROGRAMMING_1);
        expect(online.recyclerViewLectureOnline, "Lecture_01.pdf", "Lecture_02.pdf");
        // The downloads list lives in a sibling child fragment of LectureFragment.
        LectureDownloadingFragment downloading = child(LectureDownloadingFragment.class);
        RecyclerView list = downloading.getView().findViewById(R.id.recyclerViewLectureDownload);
        File target = new File(online.getCurrentPath(), "Lecture_01.pdf");
        // A directory placed where Lecture_01.pdf will be saved keeps that download from finishing
        // until it is deleted before the retry.
        assertTrue(target.mkdirs());
        // The local socket acts as a server that sends bytes only when the test writes them, so
        // progress can be held at known points; the 10 second timeout bounds accept.
        try (ServerSocket slow = new ServerSocket(0)) {
            slow.setSoTimeout(10000);
            lectures.downloadFile("http://127.0.0.1:" + slow.getLocalPort() + "/Slow.pdf", "Slow.pdf", online.getCurrentPath());
            Socket socket = slow.accept();
            // The headers announce 2048 bytes but only 256 × 4 = 1024 are sent, so progress stops
            // at 50.
            socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n" + "%PDF".repeat(256)).getBytes());
            waitFor(() -> titles(list).contains("Slow.pdf") && progress(list, "Slow.pdf") == 50);
            // The pause lets time pass before the next bytes arrive, so a nonzero speed can be
            // measured.
            Thread.sleep(600);
            // Another 128 × 4 = 512 bytes make 1536 of 2048, which is 75 percent, and size 2048
            // shows as 2.0 KB.
            socket.getOutputStream().write("%PDF".repeat(128).getBytes());
            waitFor(() -> progress(list, "Slow.pdf") == 75);
            assertTrue(status(list, "Slow.pdf").matches("[1-9][0-9.]* K?B/s"));
            assertEquals("2.0 KB", ((TextView) row(list, "Slow.pdf").findViewById(R.id.sizeLecture)).getText().toString());
            // While Slow.pdf still holds the connection, the two new downloads join the list above
            // it, the newest at the top.
            row(online.recyclerViewLectureOnline, "Lecture_01.pdf").findViewById(R.id.imageDown).performClick();
            row(online.recyclerViewLectureOnline, "Lecture_02.pdf").findViewById(R.id.imageDown).performClick();
            expect(list, "Lecture_02.pdf", "Lecture_01.pdf", "Slow.pdf");
            // Lecture_01.pdf waits in the queue behind Slow.pdf, with only pause showing.
            assertStatus(list, "Lecture_01.pdf", R.string.in_queue, R.id.pause);
            // Pause and then play must pass through Paused to resuming; cancelling Lecture_02.pdf
            // removes its row.
            row(list, "Lecture_01.pdf").findViewById(R.id.pause).performClick();
            waitFor(() -> status(list, "Lecture_01.pdf").equals(main.getString(R.string.Paused)));
            assertStatus(list, "Lecture_01.pdf", R.string.Paused, R.id.play);
            row(list, "Lecture_01.pdf").findViewById(R.id.play).performClick();
            waitFor(() -> status(list, "Lecture_01.pdf").equals(main.getString(R.string.resuming)));
            row(list, "Lecture_02.pdf").findViewById(R.id.cancelDownload).performClick();
            expect(list, "Lecture_01.pdf", "Slow.pdf");
            // Closing the socket ends Slow.pdf's transfer short of its length; with the directory
            // still at its target, Lecture_01.pdf then ends as failed, showing retry.
            socket.close();
        }
        waitFor(() -> status(list, "Lecture_01.pdf").equals(main.getString(R.string.download_failed)));
        assertStatus(list, "Lecture_01.pdf", R.string.download_failed, R.id.retry);
        // With the directory gone, retry completes the download and its row leaves the list, while
        // Slow.pdf stays.
        assertTrue(target.delete());
        row(list, "Lecture_01.pdf").findViewById(R.id.retry).performClick();
        expect(list, "Slow.pdf");
        assertTrue(target.isFile());
        assertEquals(View.GONE, downloading.layoutEmpty.getVisibility());
        // Cancelling the last row empties the list, and the empty-state layout shows again.
        row(list, "Slow.pdf").findViewById(R.id.cancelDownload).performClick();
        expect(list);
        assertEquals(View.VISIBLE, downloading.layoutEmpty.getVisibility());
        // The saved file must match the stub server's bytes. It lands under the 2019 lecture root
        // with the "N-" prefix stripped from every folder and from the file name.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/lectures/current/1-" + TISHREEN + "/1-" + INFORMATICS
                        + "/1-First Year/1-First Semester/1-Programming 1/1-Theoretical/1-Lecture_01.pdf").toPath()),
                Files.readAllBytes(target.toPath()));
        assertEquals(RestConstants.ROOT_PATH + "/RBCs/Lecture/2019/" + TISHREEN + "/" + INFORMATICS
                + "/First Year/First Semester/Programming 1/Theoretical/Lecture_01.pdf", target.getPath());

        ((ViewPager) main.findViewById(R.id.containerViewPager)).setCurrentItem(2);
        // The offline tab shows the downloaded university. On the online list only Lecture_01.pdf
        // swaps its download icon for open, since Lecture_02.pdf was cancelled.
        expect(lectures.getView().findViewById(R.id.recyclerViewLectureOffline), TISHREEN);
        View opened = row(online.recyclerViewLectureOnline, "Lecture_01.pdf");
        waitFor(() -> opened.findViewById(R.id.openFile).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(online.recyclerViewLectureOnline, "Lecture_02.pdf").findViewById(R.id.imageDown).getVisibility());
        // Opening the file starts PDFViewActivity with the file's path as the "path" extra.
        opened.findViewById(R.id.openFile).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(target.getPath(), intent.getStringExtra("path"));
    }

    @Test
    public void savedChoiceGivesCrumbsAndTheProfileWalksLevels() {
        // The saved choice puts the crumbs at First Year, profile level 3, with a path under 2019.
        saveChoice();
        openLectures();
        expect(crumbs(), TISHREEN, INFORMATICS, "First Year");
        assertEquals(RestConstants.ROOT_PATH + "/RBCs/Lecture/2019/" + TISHREEN + "/" + INFORMATICS + "/First Year",
                online.getCurrentPath());
        expect(online.recyclerViewLectureOnline, "First Semester", "Second Semester");
        // Opening Second Semester raises the level to 4 and stores its position 2 as season;
        // opening Programming 2 sets subject to 1.
        walk("Second Semester");
        assertEquals(4, MyProfile.level);
        assertEquals(Integer.valueOf(2), MyProfile.season);
        walk("Programming 2");
        assertEquals(Integer.valueOf(1), MyProfile.subject);
        // Going back clears the deeper field, so subject becomes null while the level stays 4.
        online.btn_back.performClick();
        expect(online.recyclerViewLectureOnline, "Programming 2");
        assertEquals(4, MyProfile.level);
        assertNull(MyProfile.subject);
        // Crumb 1 is the college: the level drops to 2, year and season are cleared, and college
        // stays 1.
        crumbs().findViewHolderForAdapterPosition(1).itemView.performClick();
        expect(online.recyclerViewLectureOnline, "First Year", "Second Year");
        assertEquals(2, MyProfile.level);
        assertNull(MyProfile.year);
        assertNull(MyProfile.season);
        assertEquals(Integer.valueOf(1), MyProfile.college);
        // initializeData reloads the saved choice, bringing back level 3 and year 1; the values
        // pushed with addNext are not kept.
        MyProfile.addNext(7);
        MyProfile.addNext(8);
        MyProfile.initializeData(main);
        assertEquals(3, MyProfile.level);
        assertEquals(Integer.valueOf(1), MyProfile.year);
        assertNull(MyProfile.season);
    }

    @Test
    public void failedServerAnswerShowsNoConnection() throws Exception {
        // After goOffline the first load fails, so the no-connection layout replaces the list.
        goOffline();
        openLectures();
        waitFor(() -> online.layoutNoConnect.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, online.recyclerViewLectureOnline.getVisibility());
        // Each pass points the services at another base path and rebuilds them. "rbcs/" answers
        // with the university list and hides the no-connection layout; "none/" fails and shows it.
        for (String path : new String[]{"rbcs/", "none/"}) {
            System.setProperty("rbcs.server", "http://127.0.0.1:" + server.getPort() + "/" + path);
            DataManger.initServices();
            pullToRefresh();
            waitFor(() -> !online.swipeRefreshLayout.isRefreshing());
            if (path.equals("rbcs/"))
                expect(online.recyclerViewLectureOnline, "Damascus University", "Tartus University", TISHREEN);
            assertEquals(path.equals("rbcs/") ? View.GONE : View.VISIBLE, online.layoutNoConnect.getVisibility());
        }
        // The failing last pass leaves the list hidden.
        assertEquals(View.GONE, online.recyclerViewLectureOnline.getVisibility());
    }

    @Test
    public void lecturesSortFoldersFirstThenByNameOrNewestDate() {
        // Folders sort before files in both passes. Sort 0 compares names ignoring case (alpha
        // before Zeta, A.pdf before b.pdf). Sort 1 puts later stamps first and the unparseable
        // "unknown" last.
        List<Lecture> list = new ArrayList<>(Arrays.asList(new Lecture("b.pdf", "02-01-2019 10:00", null, null, false),
                new Lecture("Zeta", "01-01-2018 09:00", null, null, true), new Lecture("A.pdf", "unknown", null, null, false),
                new Lecture("alpha", "01-02-2019 09:00", null, null, true), new Lecture("c.pdf", "01-02-2019 09:30", null, null, false)));
        StringBuilder order = new StringBuilder();
        for (int sortBy = 0; sortBy < 2; sortBy++) {
            // Lecture's ordering follows this static field, so it must be set before each sort.
            DataManger.CurrentSortBy = sortBy;
            Collections.sort(list);
            list.forEach(lecture -> order.append(lecture.getTitle()).append(' '));
        }
        assertEquals("alpha Zeta A.pdf b.pdf c.pdf alpha Zeta c.pdf b.pdf A.pdf ", order.toString());
    }

    @Test
    public void downloadRowShowsEachStatus() {
        // The adapter is bound directly, without an activity; the themed context lets its row
        // layout inflate with the app theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LectureDownload download = new LectureDownload("Lecture_01.pdf", "http://host/Lecture_01.pdf", "/lectures");
        download.initRequest();
        // Size 2048 and speed 1536 show as 2.0 KB and 1.5 KB/s.
        download.setSize(2048);
        download.setDownloadSpeed(1536);
        download.setProgress(40);
        RecyclerView.Adapter adapter = new AdapterLectureDownloading(context, new ArrayList<>(Arrays.asList(download)));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(context), 0);
        String[] shown = {"0 1.5 KB/s 2.0 KB VGVGV", "9 " + context.getString(R.string.in_queue) + " GGVGV",
                "2 " + context.getString(R.string.Paused) + " GVGGV", "3 " + context.getString(R.string.resuming) + " GGIGV",
                "6 " + context.getString(R.string.download_failed) + " GGGVV",
                "7 " + context.getString(R.string.Waiting_for_the_network) + " GGGGV",
                "1 " + context.getString(R.string.download_complete) + " GGGGV", "5 1.5 KB/s 2.0 KB VGVGV", "0 1.5 KB/s 2.0 KB VGVGV"};
        for (String row : shown) {
            // The leading digit becomes the status, so '9' gives 9.
            int status = row.charAt(0) - '0';
            download.setStatus(status);
            adapter.bindViewHolder(holder, 0);
            View size = holder.itemView.findViewById(R.id.sizeLecture);
            StringBuilder texts = new StringBuilder(status + " ").append(((TextView) holder.itemView.findViewById(R.id.textHelper)).getText());
            if (size.getVisibility() == View.VISIBLE)
                texts.append(' ').append(((TextView) size).getText());
            texts.append(' ');
            // The visibility constants are 0, 4 and 8, so dividing by 4 indexes "VIG": GONE, 8,
            // gives 2, the G.
            for (int id : new int[]{R.id.sizeLecture, R.id.play, R.id.pause, R.id.retry, R.id.cancelDownload})
                texts.append("VIG".charAt(holder.itemView.findViewById(id).getVisibility() / 4));
            assertEquals(row, texts.toString());
        }
        // Rebinding through every status leaves the progress bar at the 40 set above.
        assertEquals(40, ((ProgressBar) holder.itemView.findViewById(R.id.progressBar)).getProgress());
    }

    /** The choice DialogSetUniv saves: Tishreen, Informatics, first year, at level 3. */
    private void saveChoice() {
        // The path folder holds the crumb titles joined by commas, with a trailing comma.
        Context context = RuntimeEnvironment.getApplication();
        Shared.setLevelID(context, 3);
        Shared.setUnivID(context, 1);
        Shared.setCollegeID(context, 1);
        Shared.setYearID(context, 1);
        Shared.setPathFolder(context, TISHREEN + "," + INFORMATICS + ",First Year,");
    }

    private void openLectures() {
        grantStorage();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.Lectures));
        // Idling runs the fragment transaction that the drawer pick posted, so findFragmentById
        // can see LectureFragment.
        shadowOf(Looper.getMainLooper()).idle();
        lectures = (LectureFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
        online = child(LectureOnlineFragment.class);
    }

    private void sortBy(int item) {
        // The sort dialog lists name as item 0 and newest as item 1, as the first test shows.
        lectures.onOptionsItemSelected(new RoboMenuItem(R.id.actionSort));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private void pullToRefresh() throws Exception {
        // setRefreshing(true) shows the spinner without calling the listener, so the private
        // mListener is read by reflection and called as a user's pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        online.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(online.swipeRefreshLayout)).onRefresh();
    }

    private <T> T child(Class<T> type) {
        // get throws when no child fragment of that type exists.
        return type.cast(lectures.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private RecyclerView crumbs() {
        // The breadcrumb list sits in the online fragment's view, one row per opened level.
        return online.getView().findViewById(R.id.recyclerViewLecturePath);
    }

    /** Opens the folder rows one after another, each once the level above has loaded. */
    private void walk(String... titles) {
        // Waiting until the list is nonempty, the clicked title is gone and no row is unbound
        // keeps the next click off a stale list.
        RecyclerView list = online.recyclerViewLectureOnline;
        for (String title : titles) {
            waitFor(() -> titles(list).contains(title));
            row(list, title).performClick();
            waitFor(() -> !titles(list).isEmpty() && !titles(list).contains(title) && !titles(list).contains(null));
        }
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows not laid out have no holder and give null; a bound row's title is the first
            // line of its visible text.
            titles.add(holder == null ? null : visibleTexts(holder.itemView).split("\n")[0]);
        }
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        // The title must be showing; otherwise indexOf gives -1 and there is no holder.
        return list.findViewHolderForAdapterPosition(titles(list).indexOf(title)).itemView;
    }

    private static void expect(RecyclerView list, String... titles) {
        List<String> expected = Arrays.asList(titles);
        // If waitFor gives up with an AssertionError, assertEquals fails again with both lists in
        // its message.
        try {
            waitFor(() -> titles(list).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, titles(list));
        }
    }

    private static int progress(RecyclerView list, String title) {
        return ((ProgressBar) row(list, title).findViewById(R.id.progressBar)).getProgress();
    }

    private static String status(RecyclerView list, String title) {
        return ((TextView) row(list, title).findViewById(R.id.textHelper)).getText().toString();
    }

    /** The status text and the one button of play, pause and retry that shows. */
    private void assertStatus(RecyclerView list, String title, int text, int button) {
        // Only the given button among play, pause and retry may be visible.
        assertEquals(main.getString(text), status(list, title));
        for (int id : new int[]{R.id.play, R.id.pause, R.id.retry})
            assertEquals(id == button, row(list, title).findViewById(id).getVisibility() == View.VISIBLE);
    }
}
