package com.melmelio.team.app.it.model;

import java.util.ArrayList;

/**
 * A server list of lecture folders or files; count is the number of entries.
 */
public class LectureApi {

    /**
     * count comes with the list, and nothing here checks it against the list's size.
     */
    private int count;
    private ArrayList<Lecture> listLecture_Folder;

    public int getCount() {
        return count;
    }

    public ArrayList<Lecture> getListLecture_Folder() {
        return listLecture_Folder;
    }
}
