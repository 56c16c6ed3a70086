package com.melmelio.team.app.it.model;

import com.tonyodev.fetch2.Request;

import java.util.Locale;

/**
 * One row of the downloading list: the file name, its url and the folder it is saved in, the fetch
 * request that downloads it, and the state the download listener last reported.
 */
public class LectureDownload {

    private String title;
    private String url;
    private String folder;
    private Request request;
    private int id;
    /**
     * The status codes of LectureDownloadingFragment.updateList (0 started, 2 paused, 6 failed, 9 queued ...).
     */
    private int status;
    private int progress;
    private long size;
    private long downloadSpeed;
    private long timeEnd;

    public LectureDownload(String title, String url, String folder) {
        this.title = title;
        this.url = url;
        this.folder = folder;
    }

    /**
     * Builds the request that saves url as folder/title.
     */
    public void initRequest() {
        // Only initRequest builds the request. Until it runs, request is null and setId or
        // getRequest will not work.
        request = new Request(url, folder + "/" + title);
        setId();
    }

    public Request getRequest() {
        return request;
    }

    public void setId() {
        // The id is taken from the request, so it is only valid after initRequest and only for the
        // url and path it was built with.
        id = request.getId();
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The file's total size as text, e.g. "1.5 MB".
     */
    public String getSize() {
        return toText(size);
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The speed as text, e.g. "120.0 KB/s".
     */
    public String getDownloadSpeed() {
        return toText(downloadSpeed) + "/s";
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    /**
     * Binary units: 512 gives "512 B", 1536 gives "1.5 KB", 1048576 gives "1.0 MB". Locale.ENGLISH
     * keeps the dot and Western digits even when the app runs in Arabic.
     */
    private static String toText(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        if (bytes < 1024 * 1024)
            return String.format(Locale.ENGLISH, "%.1f KB", bytes / 1024f);
        return String.format(Locale.ENGLISH, "%.1f MB", bytes / (1024f * 1024f));
    }
}
