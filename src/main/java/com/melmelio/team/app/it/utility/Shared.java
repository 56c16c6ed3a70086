/*
 * Keeps the app's small settings and cached data in one private SharedPreferences file, and offers
 * them as static get and set pairs, each tied to a fixed key string. The first call to any method
 * opens the file and one editor from the given Context, and stores both in static fields that
 * later calls reuse. getLanguage and getTheme reopen both on every call. Each setter writes one
 * key and commits at once, so the value is on disk when the setter returns. Objects such as the
 * weather, the quotes and the string lists pass through one shared Gson instance as JSON strings
 * and are rebuilt from that JSON on load.
 */
package com.melmelio.team.app.it.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmelio.team.app.it.model.Quotes;
import com.melmelio.team.app.it.model.Weather;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Shared {

    /**
     * These four keys each hold one package-name string per widget slot, numbered 1 to 4. Only
     * saveAppWidget and loadAppWidget use them.
     */
    private static String KEY_CONTENT_App1 = "pppp1";// for appWidget
    private static String KEY_CONTENT_App2 = "pppp2";
    private static String KEY_CONTENT_App3 = "pppp3";
    private static String KEY_CONTENT_App4 = "pppp4";

    /**
     * This sentinel is the default for the university, college and year IDs. A missing key reads
     * back as this value and the getters turn it into null. An ID actually stored as 999999
     * therefore also comes back as null.
     */
    public static final int NULL = 999999;

    // Shared Preferences
    private static SharedPreferences preferences;
    // Editor for Shared preferences
    private static SharedPreferences.Editor editor;
    /**
     * One Gson instance serves every JSON save and load, so any object stored here must be a type
     * Gson can map to and from JSON.
     */
    private static Gson gson = new Gson();

    // Shared Preferences file name
    private static final String PREF_NAME = "Storage-Setting";
    // All Shared Preferences Keys
    private static final String KEY_IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String KEY_LEVEL_ID = "Level";
    private static final String KEY_YEAR_ID = "Year";
    private static final String KEY_UNIV_ID = "Univ";
    private static final String KEY_COLLEGE_ID = "College";
    private static final String KEY_SAVE_NUMBER_LAST_LECTURE = "NumberLastLecture";
    private static final String KEY_SAVE_ID_DOWNLOAD = "IdDownload";
    private static final String KEY_TIME_DOWNLOAD = "TimeDownload";
    private static final String KEY_COPY_FONT = "CopyFont";
    private static final String KEY_PATH_FOLDER = "PathFolder";
    private static final String KEY_CARD_HOME_LEFT = "CardHomeLeft";
    private static final String KEY_CARD_HOME_RIGHT = "CardHomeRight";
    private static final String KEY_SAVE_LAST_DAY = "LastDay";
    private static final String KEY_SAVE_QuotationsEN = "SaveQuotationsEN";
    private static final String KEY_SAVE_THEME = "saveTheme";
    private static final String KEY_NOTIFICATION = "Notification";
    private static final String KEY_TIME_UPDATE = "TimeUpdate";
    private static final String KEY_OPEN_PDF_EXTERNALLY_APP = "OpenPDFexternallyApp";
    /**
     * The key strings are what the file really stores; for example, the two-column flag lives
     * under "ListSize". Renaming any key string leaves values saved under the old name
     * unreachable.
     */
    private static final String KEY_TWO_COLUMNS = "ListSize";
    private static final String KEY_SORT_TYPE = "sortType";
    private static final String KEY_SAVE_QUICK_ACCESS = "SaveQuickAccess";
    private static final String KEY_SAVE_RECENT_LECTURES = "SaveRecentLectures";
    private static final String KEY_LECT_COUNT = "LectCount";
    private static final String KEY_SAVE_WEATHER = "SaveWeather";
    private static final String KEY_SHOULD_UPDATE = "shouldUpdate";
    private static final String KEY_LAST_VERSION_RUN = "lastVersionRun";
    private static final String KEY_CONTENT_UPDATE = "contentUpdate";
    private static final String KEY_SHOULD_MESSAGE = "shouldMessage";
    private static final String KEY_CONTENT_Message = "contentMessage";
    private static final String KEY_SAVE_LANGUAGE = "SaveLanguage";

    // Opens the preferences file and its editor
    private static void createShared(Context context) {
        // MODE_PRIVATE limits the file to this app. The editor is created once and shared, so
        // every setter stacks its put on this same editor before committing.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Saves whether the application is being launched for the first time.
     *
     * @param isFirstLaunch true if the next launch counts as the first one, false otherwise
     */
    public static void setFirstTimeLaunch(Context context, Boolean isFirstLaunch) {
        // Only the null check on preferences decides whether to open the file; editor is always
        // created alongside it, so the two are set together. The Context from the very first call
        // is the one whose getSharedPreferences supplies the file.
        if (preferences == null)
            createShared(context);
        // Passing a null Boolean throws NullPointerException while unboxing, before anything is
        // written. The same holds for the Integer setters below.
        editor.putBoolean(KEY_IS_FIRST_TIME_LAUNCH, isFirstLaunch);
        // commit changes
        editor.commit();
    }

    /**
     * To get the value of 'isFirstLaunchTime'
     *
     * @return true until it has been set to false, the saved value otherwise
     */
    public static boolean isFirstTimeLaunch(Context context) {
        if (preferences == null)
            createShared(context);
        // The default is true, so a fresh install, or one whose data was cleared, reports a first
        // launch until setFirstTimeLaunch(false) has been committed.
        return preferences.getBoolean(KEY_IS_FIRST_TIME_LAUNCH, true);
    }

    public static void setLevelID(Context context, Integer levelId) {
        if (preferences == null)
            createShared(context);
        editor.putInt(KEY_LEVEL_ID, levelId);
        // commit changes
        editor.commit();
    }

    public static void setUnivID(Context context, Integer univId) {
        if (preferences == null)
            createShared(context);
        editor.putInt(KEY_UNIV_ID, univId);
        // commit changes
        editor.commit();
    }

    public static void setCollegeID(Context context, Integer collegeId) {
        if (preferences == null)
            createShared(context);
        editor.putInt(KEY_COLLEGE_ID, collegeId);
        // commit changes
        editor.commit();
    }

    public static void setYearID(Context context, Integer yearId) {
        if (preferences == null)
            createShared(context);
        editor.putInt(KEY_YEAR_ID, yearId);
        // commit changes
        editor.commit();
    }

    public static Integer getLevelID(Context context) {
        if (preferences == null)
            createShared(context);
        // Unlike the university, college and year getters, the level falls back to 0 instead of
        // null when it was never set. Callers cannot tell an unset level from a stored 0.
        return preferences.getInt(KEY_LEVEL_ID, 0);
    }

    public static Integer getUnivID(Context context) {
        if (preferences == null)
            createShared(context);
        Integer idUniv = preferences.getInt(KEY_UNIV_ID, NULL);
        // Because NULL is a primitive int, the comparison unboxes idUniv and compares values. For
        // example, if setUnivID was never called, getInt returns 999999, the test matches and null
        // is returned; a stored 3 returns 3.
        return idUniv == NULL ? null : idUniv;
    }

    public static Integer getCollegeID(Context context) {
        if (preferences == null)
            createShared(context);
        Integer idCollege = preferences.getInt(KEY_COLLEGE_ID, NULL);
        return idCollege == NULL ? null : idCollege;
    }

    public static Integer getYearID(Context context) {
        if (preferences == null)
            createShared(context);
        Integer idYear = preferences.getInt(KEY_YEAR_ID, NULL);
        return idYear == NULL ? null : idYear;
    }

    public static void setPathFolder(Context context, String pathFolder) {
        if (preferences == null)
            createShared(context);
        editor.putString(KEY_PATH_FOLDER, pathFolder);
        // commit changes
        editor.commit();
    }

    public static String[] getPathFolder(Context context) {
        if (preferences == null)
            createShared(context);
        // The folders are kept as one comma-joined string. When nothing is stored, splitting ""
        // gives a one-element array that holds an empty string, not an empty array.
        return preferences.getString(KEY_PATH_FOLDER, "").split(",");
    }

    public static void setCardHome_one(Context context, int pos) {
        if (preferences == null)
            createShared(context);
        editor.putInt(KEY_CARD_HOME_LEFT, pos);
        // commit changes
        editor.commit();
    }

    public static void setCardHome_tow(Context context, int pos) {
        if (preferences == null)
            createShared(context);
        editor.putInt(KEY_CARD_HOME_RIGHT, pos);
        // commit changes
        editor.commit();
    }

    public static int getCardHome_one(Context context) {
        if (preferences == null)
            createShared(context);
        return preferences.getInt(KEY_CARD_HOME_LEFT, 0);
    }

    public static int getCardHome_tow(Context context) {
        if (preferences == null)
            createShared(context);
        // The defaults 0 and 1 give the left and right home cards different positions before
        // either one has been set.
        return preferences.getInt(KEY_CARD_HOME_RIGHT, 1);
    }

    public static void saveWeather(Context context, Object weather) {
        if (preferences == null)
            createShared(context);
        // Any Object is accepted here, but loadWeather reads it back as Weather. The saved
        // object's JSON fields must therefore match what Gson can map onto Weather.
        String saveWeather = gson.toJson(weather);
        editor.putString(KEY_SAVE_WEATHER, saveWeather);
        editor.commit();
    }

    public static Weather loadWeather(Context context) {
        if (preferences == null)
            createShared(context);
        String loadWeather = preferences.getString(KEY_SAVE_WEATHER, null);
        // With no saved weather, the string is null, and Gson's fromJson returns null for null
        // input. Callers get null, not an empty Weather.
        return gson.fromJson(loadWeather, Weather.class);
    }

    // saves a quote as JSON
    public static void saveQuotationsEN(Context context, Object quotations) {
        if (preferences == null)
            createShared(context);
        String saveQuotationsEN = gson.toJson(quotations);
        editor.putString(KEY_SAVE_QuotationsEN, saveQuotationsEN);
        editor.commit();
    }

    // methode to load the old quot
    public static Quotes loadQuotationsEN(Context context) {
        if (preferences == null)
            createShared(context);
        String loadQuotation = preferences.getString(KEY_SAVE_QuotationsEN, null);
        // This works like loadWeather: it returns null until saveQuotationsEN has stored
        // something, and the stored JSON must fit Quotes.
        return gson.fromJson(loadQuotation, Quotes.class);
    }

    public static void setLastTimeUpdate(Context context, String now) {
        if (preferences == null)
            createShared(context);
        editor.putString(KEY_TIME_UPDATE, now);
        editor.commit();
    }

    static String getLastTimeUpdate(Context context) {
        if (preferences == null)
            createShared(context);
        // This method is package-private and returns "" when no time has been recorded. The value
        // stays in whatever string format setLastTimeUpdate was given.
        return preferences.getString(KEY_TIME_UPDATE, "");
    }

    public static void openPDFExternallyApp(Context context, Boolean openPDFExternallyApp) {
        if (preferences == null)
            createShared(context);
        editor.putBoolean(KEY_OPEN_PDF_EXTERNALLY_APP, openPDFExternallyApp);
        editor.commit();
    }

    public static boolean isOpenPDFExternallyApp(Context context) {
        if (preferences == null)
            createShared(context);
        // The default is false, so the external-app flag is off until openPDFExternallyApp stores
        // true.
        return preferences.getBoolean(KEY_OPEN_PDF_EXTERNALLY_APP, false);
    }

    public static void setTwoColumns(Context context, boolean val) {
        if (preferences == null)
            createShared(context);
        editor.putBoolean(KEY_TWO_COLUMNS, val);
        editor.commit();
    }

    public static boolean isTwoColumns(Context context) {
        if (preferences == null)
            createShared(context);
        return preferences.getBoolean(KEY_TWO_COLUMNS, false);
    }

    public static void setTypeSortLecture(Context context, int val) {
        if (preferences == null)
            createShared(context);
        editor.putInt(KEY_SORT_TYPE, val);
        editor.commit();
    }

    public static int getTypeSortLecture(Context context) {
        if (preferences == null)
            createShared(context);
        // The sort type defaults to 0; callers decide what each number means.
        return preferences.getInt(KEY_SORT_TYPE, 0);
    }

    public static void saveQuickAccess(Context context, Object listQuickAccess) {
        if (preferences == null)
            createShared(context);
        String saveQuickAccess = gson.toJson(listQuickAccess);
        editor.putString(KEY_SAVE_QUICK_ACCESS, saveQuickAccess);
        editor.commit();
    }

    public static ArrayList<String> loadQuickAccess(Context context) {
        if (preferences == null)
            createShared(context);
        // The TypeToken carries the generic type ArrayList<String> to Gson. A plain class literal
        // cannot express it, because of type erasure.
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        String loadQuickAccess = preferences.getString(KEY_SAVE_QUICK_ACCESS, "");
        // An empty string marks a list that was never saved and yields a new empty list, so
        // callers never get null from that case. Any other value is parsed as a JSON array of
        // strings.
        return loadQuickAccess.equals("") ? new ArrayList<>() : gson.fromJson(loadQuickAccess, type);
    }

    public static void saveRecentLectures(Context context, Object listRecentLectures) {
        if (preferences == null)
            createShared(context);
        String saveRecentLectures = gson.toJson(listRecentLectures);
        editor.putString(KEY_SAVE_RECENT_LECTURES, saveRecentLectures);
        editor.commit();
    }

    public static ArrayList<String> loadRecentLectures(Context context) {
        if (preferences == null)
            createShared(context);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        String loadRecentLectures = preferences.getString(KEY_SAVE_RECENT_LECTURES, "");
        // This uses the same empty-or-parse rule as loadQuickAccess, under its own key, so the two
        // lists never overwrite each other.
        return loadRecentLectures.equals("") ? new ArrayList<>() : gson.fromJson(loadRecentLectures, type);
    }

    public static void shouldUpdate(Context context, Boolean should) {
        if (preferences == null)
            createShared(context);
        editor.putBoolean(KEY_SHOULD_UPDATE, should);
        editor.commit();
    }

    public static boolean isShouldUpdate(Context context) {
        if (preferences == null)
            createShared(context);
        return preferences.getBoolean(KEY_SHOULD_UPDATE, false);
    }

    public static void lastVersionRun(Context context, int val) {
        if (preferences == null)
            createShared(context);
        editor.putInt(KEY_LAST_VERSION_RUN, val);
        editor.commit();
    }

    public static int loadLastVersionRun(Context context) {
        if (preferences == null)
            createShared(context);
        // When no version has been recorded, this returns 1.
        return preferences.getInt(KEY_LAST_VERSION_RUN, 1);
    }

    public static void content_update(Context context, String content) {
        if (preferences == null)
            createShared(context);
        editor.putString(KEY_CONTENT_UPDATE, content);
        editor.commit();
    }

    public static String loadContent_update(Context context) {
        if (preferences == null)
            createShared(context);
        // This returns null until content_update has stored text.
        return preferences.getString(KEY_CONTENT_UPDATE, null);
    }

    public static void shouldShowMessageNorman(Context context, Boolean should) {
        if (preferences == null)
            createShared(context);
        editor.putBoolean(KEY_SHOULD_MESSAGE, should);
        editor.commit();
    }

    public static boolean isShouldShowMessageNorman(Context context) {
        if (preferences == null)
            createShared(context);
        // The default is false, so the message is off until shouldShowMessageNorman(true) is
        // committed.
        return preferences.getBoolean(KEY_SHOULD_MESSAGE, false);
    }

    public static void saveContentMessageNorman(Context context, String message) {
        if (preferences == null)
            createShared(context);
        editor.putString(KEY_CONTENT_Message, message);
        editor.commit();
    }

    public static String loadContentMessageNorman(Context context) {
        if (preferences == null)
            createShared(context);
        // This returns null when no message text has been saved.
        return preferences.getString(KEY_CONTENT_Message, null);
    }

    public static void setLanguage(Context context, String language) {
        if (preferences == null)
            createShared(context);
        editor.putString(KEY_SAVE_LANGUAGE, language);
        editor.commit();
    }

    public static String getLanguage(Context context) {
        if (preferences == null)
            createShared(context);
        // This call runs every time, so each call reopens the file and replaces the shared editor,
        // even right after the null check just opened them. The language falls back to "ar" when
        // it is unset.
        createShared(context);
        return preferences.getString(KEY_SAVE_LANGUAGE, "ar");
    }

    public static void setTheme(Context context, int theme) {
        if (preferences == null)
            createShared(context);
        editor.putInt(KEY_SAVE_THEME, theme);
        editor.commit();
    }

    public static int getTheme(Context context) {
        if (preferences == null)
            createShared(context);
        // This reopens the file the same way getLanguage does; the theme defaults to 0 when it has
        // never been set.
        createShared(context);
        return preferences.getInt(KEY_SAVE_THEME, 0);
    }

    // ********************** Save app Widget ************************///
    public static void saveAppWidget(Context context, String packageName, int slot) {
        if (preferences == null)
            createShared(context);
        // Any slot outside 1 to 4 matches no case, so nothing is stored, yet commit still runs.
        switch (slot) {
            case 1:
                // Per SharedPreferences, putting a null string removes the key. A null packageName
                // therefore clears the slot instead of storing a value.
                editor.putString(KEY_CONTENT_App1, packageName);
                break;
            case 2:
                editor.putString(KEY_CONTENT_App2, packageName);
                break;
            case 3:
                editor.putString(KEY_CONTENT_App3, packageName);
                break;
            case 4:
                editor.putString(KEY_CONTENT_App4, packageName);
                break;
        }
        editor.commit();
    }

    public static String loadAppWidget(Context context, int slot) {
        if (preferences == null)
            createShared(context);
        String load;
        switch (slot) {
            case 1:
                load = preferences.getString(KEY_CONTENT_App1, null);
                break;
            case 2:
                load = preferences.getString(KEY_CONTENT_App2, null);
                break;
            case 3:
                load = preferences.getString(KEY_CONTENT_App3, null);
                break;
            // The default branch reads slot 4 for any slot other than 1 to 3, including values that
            // saveAppWidget would never have stored.
            default:
                load = preferences.getString(KEY_CONTENT_App4, null);
                break;
        }
        // Each slot yields null when nothing has been stored under its key.
        return load;
    }

    public static void saveDoNotShowMessageAgain(Context context, String ID, boolean doNotShow) {
        if (preferences == null)
            createShared(context);
        // The caller's ID is used directly as the preference key, so an ID must not equal any
        // fixed key above, or it would overwrite that setting. isDoNotShowMessageAgain must later
        // receive the same ID string to read the flag back.
        editor.putBoolean(ID, doNotShow);
        editor.commit();
    }

    public static boolean isDoNotShowMessageAgain(Context context, String ID) {
        if (preferences == null)
            createShared(context);
        // The default is false, so a message counts as shown until a flag is saved for its ID. If
        // the ID's key already holds a non-boolean value, getBoolean throws ClassCastException.
        return preferences.getBoolean(ID, false);
    }
}
