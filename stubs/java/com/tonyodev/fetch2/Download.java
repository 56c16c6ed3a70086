// Stand-in for Fetch2's Download (com.tonyodev.fetch2): the record of one request.
package com.tonyodev.fetch2;

public class Download {

    private final Request request;
    volatile Status status = Status.ADDED;
    volatile long downloaded;
    /** bytes of the whole file, -1 while unknown */
    volatile long total = -1;

    Download(Request request) {
        this.request = request;
    }

    public int getId() {
        return request.getId();
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    public Status getStatus() {
        return status;
    }

    public long getTotal() {
        return total;
    }

    /** Percent done, -1 while the size is unknown. */
    public int getProgress() {
        if (status == Status.COMPLETED)
            return 100;
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }
}
