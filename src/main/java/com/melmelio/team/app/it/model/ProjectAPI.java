package com.melmelio.team.app.it.model;

import java.util.List;

/**
 * The server's list of projects (one project for a single project's page).
 */
public class ProjectAPI {

    /**
     * This stays null when the reply has no list key.
     */
    private List<Project> list;

    public List<Project> getList() {
        return list;
    }
}
