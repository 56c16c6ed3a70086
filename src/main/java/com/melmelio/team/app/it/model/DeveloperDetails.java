package com.melmelio.team.app.it.model;

/**
 * The developer's cover and avatar picture URLs.
 */
public class DeveloperDetails {

    /**
     * Nothing here sets these fields; there is no constructor or setter for them.
     */
    private String cover;
    private String avatar;

    public String getCover() {
        return cover;
    }

    public String getAvatar() {
        return avatar;
    }
}
