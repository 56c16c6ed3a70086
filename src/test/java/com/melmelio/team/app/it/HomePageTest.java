/*
 * Checks MainActivity's home page fragment: greeting, weather and quote cards, today's lectures,
 * projects, the card chooser dialog and the QR card. Tests edit files in their own copy of the
 * server data to control what the server returns, and they set Shared values before startMain so
 * the first load uses them. The fragment is looked up again on each use because a refresh replaces
 * its view.
 */
package com.melmelio.team.app.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.melmelio.team.app.it.fragment.HomePageFragment;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.stream.Stream;

public class HomePageTest extends AppTestBase {

    private MainActivity main;

    private MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private HomePageFragment home() {
        // The fragment is found by the tag formed from its class's toString.
        return (HomePageFragment) main.getSupportFragmentManager().findFragmentByTag(HomePageFragment.class.toString());
    }

    private String text(int id) {
        return ((TextView) home().getView().findViewById(id)).getText().toString();
    }

    private View refresh() {
        View before = home().getView();
        // The menu click must be handled (true).
        assertTrue(shadowOf(main).clickMenuItem(R.id.actionRefreshHomePage));
        shadowOf(Looper.getMainLooper()).idle();
        // A different view object after idling shows that the refresh rebuilt the page; the new
        // view is returned.
        assertNotSame(before, home().getView());
        return home().getView();
    }

    private void waitForCity(String city) {
        waitFor(() -> text(R.id.CityWeather).equals(city));
    }

    @Test
    public void homeShowsGreetingCardsTodaysLecturesAndThreeProjects() throws Exception {
        File data = useOwnData();
        // Every lecture file is dated at time 0 so it does not count as new today; only the file
        // touched below does.
        try (Stream<Path> files = Files.walk(new File(data, "lectures").toPath())) {
            files.forEach(path -> path.toFile().setLastModified(0));
        }
        new File(data, "lectures/current/1-Tishreen University/1-Faculty of Informatics Engineering/1-First Year/"
                + "1-First Semester/1-Programming 1/1-Theoretical/2-Lecture_02.pdf").setLastModified(System.currentTimeMillis());
        // A fourth project is made by copying project 3, so the data has four projects while three
        // are expected on the page.
        Path four = Files.createDirectories(new File(data, "projects/4").toPath());
        for (String name : new String[]{"project.properties", "content.html"})
            Files.copy(new File(data, "projects/3/" + name).toPath(), four.resolve(name));
        // The ids and the second card are saved before startMain so the first load uses them.
        Shared.setUnivID(RuntimeEnvironment.getApplication(), 1);
        Shared.setCollegeID(RuntimeEnvironment.getApplication(), 1);
        Shared.setYearID(RuntimeEnvironment.getApplication(), 1);
        Shared.setCardHome_tow(RuntimeEnvironment.getApplication(), 2);
        startMain();

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Recomputes the greeting the same way: hour 9 gives good morning, hour 14 good day (not
        // 5..13, but between 5 and 18), hour 20 or hour 3 good evening.
        int greeting = hour >= 5 && hour <= 13 ? R.string.good_morning
                : hour < 18 && hour > 5 ? R.string.good_day : R.string.good_evening;
        assertEquals(main.getString(greeting), text(R.id.text_welcome));
        waitForCity("Latakia");
        assertEquals("25°", text(R.id.temperatureWeather));
        String quotes = new String(Files.readAllBytes(new File(data, "quotes.txt").toPath()), StandardCharsets.UTF_8);
        waitFor(() -> !text(R.id.content_quoteEN).isEmpty());
        // The quote shown must appear in the data as its content and title joined by "|".
        assertTrue(quotes.contains(text(R.id.content_quoteEN) + "|" + text(R.id.title_quoteEN)));
        ListView lectures = home().getView().findViewById(R.id.ListViewNewLecture);
        waitFor(() -> lectures.getAdapter() != null);
        assertEquals(1, lectures.getAdapter().getCount());
        // The one new lecture is listed as "Lecture_02.pdf", its file name without the "2-"
        // prefix.
        assertEquals("Lecture_02.pdf", lectures.getAdapter().getItem(0));
        assertEquals(main.getString(R.string.New_lectures_today), text(R.id.textViewNewLectureTitle));
        RecyclerView projects = home().getView().findViewById(R.id.shimmer_recycler_view);
        // Of the four projects, the list must hold exactly three.
        waitFor(() -> projects.getAdapter() != null && projects.getAdapter().getItemCount() == 3);

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardsComeFromNetworkOncePerIntervalElseFromSavedCopies() throws Exception {
        File data = useOwnData();
        Shared.setUnivID(RuntimeEnvironment.getApplication(), 1);
        startMain();
        waitForCity("Latakia");
        Path cities = new File(data, "cities.txt").toPath();
        // Renaming the city in the data makes any later load from the network show "Jableh"
        // instead.
        Files.write(cities, new String(Files.readAllBytes(cities), StandardCharsets.UTF_8)
                .replace("Latakia", "Jableh").getBytes(StandardCharsets.UTF_8));

        refresh();
        // An immediate refresh still shows the old city, so the saved copy was used.
        assertEquals("Latakia", text(R.id.CityWeather));
        // Dating the last update 61 minutes back lets the next refresh go to the network.
        Shared.setLastTimeUpdate(main, String.valueOf(System.currentTimeMillis() - 61 * 60 * 1000));
        refresh();
        waitForCity("Jableh");

        // The update is made due again, but offline the card must fall back to the saved copy of
        // the new city.
        Shared.setLastTimeUpdate(main, "0");
        goOffline();
        View page = refresh();
        waitFor(() -> page.findViewById(R.id.weatherCARD).getVisibility() == View.VISIBLE);
        assertEquals("Jableh", text(R.id.CityWeather));
        // While offline, canRefreshData must report false.
        assertFalse(MethodApp.canRefreshData(main));
    }

    @Test
    public void cardDialogNeedsTwoDifferentCards() {
        startMain();
        home().getView().findViewById(R.id.settingCardHomePage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The card dialog opens with this option disabled.
        assertFalse(dialog.findViewById(R.id.quotations_AR1).isEnabled());
        dialog.findViewById(R.id.qr_code1).performClick();
        // Picking the QR card for slot one matches slot two's current card, so Select is refused
        // with a toast, the dialog stays open and card one stays 0.
        dialog.findViewById(R.id.BTN_select).performClick();
        assertEquals(main.getString(R.string.please_select_two_different_cards), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, Shared.getCardHome_one(main));

        dialog.findViewById(R.id.quotations_EN2).performClick();
        // With a quote card in slot two the cards differ: the dialog closes and the choices are
        // saved as 1 and 2.
        dialog.findViewById(R.id.BTN_select).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, Shared.getCardHome_one(main));
        assertEquals(2, Shared.getCardHome_tow(main));
        // Idling lets the page rebuild its flippers with the new cards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home().getView().findViewById(R.id.vf1).findViewById(R.id.card_home_qr_code) != null);
        assertTrue(home().getView().findViewById(R.id.vf2).findViewById(R.id.content_quoteEN) != null);
    }

    @Test
    public void qrCardAsksCameraScansAndOpensLinkOrShowsError() {
        startMain();
        home().getView().findViewById(R.id.card_home_qr_code).performClick();
        // Tapping the QR card first asks for the camera permission.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests, so the grant is made on the shadow and
        // the result is passed to the activity by hand.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner returns the scanned text in the library's result extra; the app must open it
        // with ACTION_VIEW.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.blikoon.qrcodescanner.got_qr_scan_relult", "http://www.studyapp.example/qr"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.studyapp.example/qr", opened.getDataString());

        // The camera is already granted, so this tap goes straight to the scanner.
        home().getView().findViewById(R.id.card_home_qr_code).performClick();
        scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("com.blikoon.qrcodescanner.error_decoding_image", "bad"));
        // A cancelled scan with a decoding error must show exactly one alert with the error
        // message.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "QR Code could not be scanned".equals(shadowOf((AlertDialog) d).getMessage())).count());
    }
}
