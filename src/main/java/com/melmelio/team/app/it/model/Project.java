/*
 * Holds one project as read from the server's JSON, with getters only: the ProjectAPI reply of
 * DataManger's getListProjects is parsed by Gson, which fills these private fields by name.
 */
package com.melmelio.team.app.it.model;

/**
 * A team activity; content is its page as HTML.
 */
public class Project {

    /**
     * Without setters, each field stays null unless the reply has a key with the same name.
     */
    private String id;
    private String title;
    private String description;
    private String imageUrl;
    private String link;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }
}
