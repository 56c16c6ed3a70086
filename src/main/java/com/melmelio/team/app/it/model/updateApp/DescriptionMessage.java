package com.melmelio.team.app.it.model.updateApp;

/**
 * A message from the server; URL_img is "" when the message has no picture.
 */
public class DescriptionMessage {

    private String message_id;
    private String title;
    private String description;
    /**
     * The field names, underscores and capitals included, are the JSON keys Gson reads.
     */
    private String URL_img;

    public String getMessage_id() {
        return message_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getURL_img() {
        return URL_img;
    }
}
