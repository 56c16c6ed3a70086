package com.melmelio.team.app.it.model.updateApp;

/**
 * The app details from the server: the latest version code, whether to show a message and whether
 * it locks the app; description (a DescriptionUpdate) and message (a DescriptionMessage) are JSON
 * texts.
 */
public class PostUpdateApp {

    /**
     * A key missing from the JSON leaves its int at 0 and its string at null.
     */
    private int showMessage;
    private int version;
    private int locked;
    private String description;
    private String message;

    public int getShowMessage() {
        return showMessage;
    }

    public int getVersion() {
        return version;
    }

    public int getLocked() {
        return locked;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }
}
