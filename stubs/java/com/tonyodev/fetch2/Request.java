// Stand-in for Fetch2's Request (com.tonyodev.fetch2): what to download and where to.
package com.tonyodev.fetch2;

public class Request {

    private final String url;
    private final String file;
    private final int id;

    /** The id is made from url and file, so the same pair always gets the same id. */
    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = 31 * url.hashCode() + file.hashCode();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }
}
