package com.melmelio.team.app.it.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmelio.team.app.it.PDFViewActivity;
import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.dialog.DialogSetUniv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by the screens: locale, files, opening PDFs and the stored lists of Shared.
 */
public class MethodApp {

    // The home cards are fetched from the network at most once an hour.
    private static final long REFRESH_INTERVAL = 60 * 60 * 1000;

    /**
     * Locale.setDefault changes the default formatting for the whole app. For that reason the size
     * formats here pass Locale.ENGLISH.
     */
    public static void setLocale(String lang, Context context) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // This updates only this context's resources. Screens already drawn keep their old texts
        // until they are recreated.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    // Sent with every request so no cached reply is reused.
    public static int getRandom() {
        // The result is in the range 0 to Integer.MAX_VALUE - 1, never negative.
        return new Random().nextInt(Integer.MAX_VALUE);
    }

    /**
     * Opens DialogSetUniv from its first step; the button shows "✓" once the choice is saved.
     */
    public static void setUniv_College_Year(Activity activity, Button button) {
        // Only univ, college and year are cleared before the dialog opens.
        MyProfile.level = 0;
        MyProfile.univ = null;
        MyProfile.college = null;
        MyProfile.year = null;
        new DialogSetUniv().makeDialogSetUniv(activity, button);
    }

    public static boolean isNumeric(String str) {
        // Digits only: "2019" gives true, "" and "-1" give false, and a null str throws.
        return str.matches("\\d+");
    }

    // Counts the files under path, in every sub folder.
    public static int getCountFileIbDir(String path) {
        int count = 0;
        // listFiles gives null when path is missing or not a folder, which counts as 0.
        File[] files = new File(path).listFiles();
        if (files != null)
            for (File file : files)
                count += file.isDirectory() ? getCountFileIbDir(file.getPath()) : 1;
        return count;
    }

    /**
     * Deletes the old data: the entries under RBCs/Lecture whose names are not numbers (the new
     * data lives in year folders such as 2019).
     */
    public static void deleteOldData() {
        // A missing Lecture folder gives null, and then nothing is deleted.
        File[] files = new File(RestConstants.ROOT_PATH + "/RBCs/Lecture").listFiles();
        if (files != null)
            for (File file : files)
                if (!isNumeric(file.getName()))
                    deleteRecursive(file);
    }

    private static void deleteRecursive(File file) {
        // Children go first because File.delete does not remove a folder that still has entries.
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursive(child);
        file.delete();
    }

    /**
     * Copies the folder from into to, sub folders included. Runs off the UI thread; the progress
     * bar and currentText show the number of files copied so far, out of total.
     */
    public static void copyDir(String from, String to, final ProgressBar progressBar, final TextView currentText,
                               final int total, Activity activity) {
        // Views may only be touched on the UI thread. Posts run in order, so the maximum is set
        // before any progress arrives.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setMax(total);
            }
        });
        // The one-element array is the running count. Every folder level adds to the same total.
        copyDir(new File(from), new File(to), progressBar, currentText, activity, new int[1]);
    }

    private static void copyDir(File from, File to, final ProgressBar progressBar, final TextView currentText,
                                Activity activity, int[] copied) {
        File[] files = from.listFiles();
        // An unreadable source stops here, before any target folder is made.
        if (files == null)
            return;
        to.mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copyDir(file, target, progressBar, currentText, activity, copied);
                continue;
            }
            try {
                copyFile(file, target);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // count is a final snapshot for the posted Runnable, because copied[0] keeps changing
            // after the post.
            final int count = ++copied[0];
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(count);
                    currentText.setText(String.valueOf(count));
                }
            });
        }
    }

    private static void copyFile(File from, File to) throws IOException {
        // Try-with-resources closes both streams even when a read or write throws. An existing
        // target is overwritten.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            // read gives -1 at the end of the file. With a non-empty buffer it never gives 0.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        }
    }

    /**
     * Records path as the latest recent lecture, then opens it in PDFViewActivity, or in another
     * app when openWith is true or the Open_PDF_externally setting is on.
     */
    public static void openPdf(Context context, String path, boolean openWith) {
        ArrayList<String> recent = Shared.loadRecentLectures(context);
        // Removing first keeps each path listed once and moves a reopened file to the front.
        recent.remove(path);
        recent.add(0, path);
        Shared.saveRecentLectures(context, recent);

        if (openWith || Shared.isOpenPDFExternallyApp(context)) {
            // The authority must match the FileProvider declared for the app. A path outside its
            // configured folders makes getUriForFile throw IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, "com.melmelio.team.app.it.provider", new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // Without this grant the chosen app cannot read the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.choose_one)));
        } else {
            Intent intent = new Intent(context, PDFViewActivity.class);
            intent.putExtra("path", path);
            context.startActivity(intent);
        }
    }

    public static void addToQuickAccess(Context context, String path) {
        ArrayList<String> list = Shared.loadQuickAccess(context);
        // There is no duplicate check, so the same path can be stored twice.
        list.add(path);
        Shared.saveQuickAccess(context, list);
    }

    public static void removeItemInQuickAccess(Context context, String path) {
        ArrayList<String> list = Shared.loadQuickAccess(context);
        // ArrayList.remove(Object) removes only the first equal entry.
        list.remove(path);
        Shared.saveQuickAccess(context, list);
    }

    public static void removeItemInResentLecture(Context context, String path) {
        ArrayList<String> list = Shared.loadRecentLectures(context);
        list.remove(path);
        Shared.saveRecentLectures(context, list);
    }

    public static void clearAllResentLecture(Context context) {
        Shared.saveRecentLectures(context, new ArrayList<String>());
    }

    // For example 1572864 bytes gives "1.50 MB".
    public static String convertByteToMb(long bytes) {
        // Small sizes still show in MB: 512 bytes gives "0.00 MB".
        return String.format(Locale.ENGLISH, "%.2f MB", bytes / (1024f * 1024f));
    }

    /**
     * True when no update time is stored yet or REFRESH_INTERVAL has passed since the stored one.
     */
    public static boolean canRefreshData(Context context) {
        String last = Shared.getLastTimeUpdate(context);
        // A stored value that is not a number makes parseLong throw NumberFormatException. If the
        // clock goes back, the difference is negative and there is no refresh until an hour past
        // the stored time.
        return last.isEmpty() || System.currentTimeMillis() - Long.parseLong(last) >= REFRESH_INTERVAL;
    }

    // The time now in milliseconds, as text for Shared.setLastTimeUpdate.
    public static String getTimeNow() {
        return String.valueOf(System.currentTimeMillis());
    }
}
