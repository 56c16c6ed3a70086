package com.melmelio.team.app.it.utility;

import android.content.Context;

/**
 * The position in the lecture tree: level 0 lists universities, then colleges, years, seasons,
 * subjects and types, and level 6 the files. Each id is the one chosen at its level, null until
 * chosen.
 */
public class MyProfile {

    public static int level;
    public static Integer univ;
    public static Integer college;
    public static Integer year;
    public static Integer season;
    public static Integer subject;
    public static Integer type;

    // Titles picked in DialogSetUniv, saved as the path crumbs.
    public static String S_univ;
    public static String S_college;
    public static String S_year;

    /**
     * Reloads level, university, college and year from Shared and clears everything below them.
     */
    public static void initializeData(Context context) {
        // Levels below year start empty, and the S_ titles are cleared, not reloaded.
        level = Shared.getLevelID(context);
        univ = Shared.getUnivID(context);
        college = Shared.getCollegeID(context);
        year = Shared.getYearID(context);
        season = null;
        subject = null;
        type = null;
        S_univ = null;
        S_college = null;
        S_year = null;
    }

    /**
     * Stores id as the choice of the current level and moves one level down.
     */
    public static void addNext(Integer id) {
        // The order matters: the id belongs to the level being left. At level 1, addNext(5) sets
        // college to 5 and moves to level 2.
        setId(level, id);
        level++;
    }

    /**
     * Moves one level up and clears the choice of the level returned to.
     */
    public static void back() {
        // This mirrors addNext: the level goes down first, so the cleared id is the one picked on
        // the level now shown. From level 3, back() returns to 2 and clears year.
        level--;
        setId(level, null);
    }

    private static void setId(int level, Integer id) {
        // Levels outside 0 to 5 store nothing, so at level 6 no id is kept.
        switch (level) {
            case 0:
                univ = id;
                break;
            case 1:
                college = id;
                break;
            case 2:
                year = id;
                break;
            case 3:
                season = id;
                break;
            case 4:
                subject = id;
                break;
            case 5:
                type = id;
                break;
        }
    }
}
