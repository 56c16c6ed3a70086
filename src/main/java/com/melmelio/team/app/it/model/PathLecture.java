package com.melmelio.team.app.it.model;

/**
 * One breadcrumb of the online lecture path: the folder title and the level it opens.
 */
public class PathLecture {

    /**
     * Both fields are set only by the constructor.
     */
    private String title;
    private int level;

    public PathLecture(String title, int level) {
        this.title = title;
        this.level = level;
    }

    public String getTitle() {
        return title;
    }
}
