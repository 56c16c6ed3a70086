package com.melmelio.team.app.it.model;

import com.melmelio.team.app.it.utility.DataManger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A lecture folder or file: from the server (id, title, date, size, link, isDirectory) or from the
 * disk (path). Sorts folders first, then by name or newest date after DataManger.CurrentSortBy.
 */
public class Lecture implements Comparable<Lecture> {

    /**
     * This is the same pattern LectureOfflineFragment uses when it writes dates, so getTime can
     * parse them.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);

    private int id;
    private String title;
    private String date;
    private String size;
    private String path;
    private String link;
    private boolean isDirectory;
    private boolean isDownloading;

    /**
     * id and link are not set here. They stay 0 and null for lectures built from the disk.
     */
    public Lecture(String title, String date, String size, String path, boolean isDirectory) {
        this.title = title;
        this.date = date;
        this.size = size;
        this.path = path;
        this.isDirectory = isDirectory;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getLink() {
        return link;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    /**
     * The text after the link's last slash: "http://host/a/x.pdf" gives "x.pdf".
     */
    public String getNameFileFromUrl() {
        // A link with no slash gives the whole link, since lastIndexOf returns -1 and the
        // substring starts at 0.
        return link.substring(link.lastIndexOf('/') + 1);
    }

    @Override
    public int compareTo(Lecture other) {
        // Folders sort before files whatever the sort setting.
        if (isDirectory != other.isDirectory)
            return isDirectory ? -1 : 1;
        // 0 sorts by title, ignoring case. Any other value sorts by date.
        if (DataManger.CurrentSortBy == 0)
            return title.compareToIgnoreCase(other.title);
        // by date, newest first; an unreadable date counts as the oldest
        return Long.compare(other.getTime(), getTime());
    }

    private long getTime() {
        try {
            return DATE_FORMAT.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
