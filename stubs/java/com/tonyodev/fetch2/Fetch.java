// Stand-in for Fetch2's download manager (com.tonyodev.fetch2.Fetch): OkHttp downloads, records kept in memory.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one request at a time on a background thread; the others wait as QUEUED. Calls and
 * callbacks belong to the main thread. A resumed or retried download goes on from the bytes
 * already in its file when the server answers a Range request with 206.
 */
public class Fetch {

    private static final long PROGRESS_INTERVAL_MS = 500;
    /** The one block every download here runs in. */
    private static final DownloadBlock BLOCK = new DownloadBlock() {
    };

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "fetch");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final List<FetchListener> listeners = new ArrayList<>();

    private Fetch() {
    }

    public static class Impl {

        /** A new download manager; the configuration holds no settings here. */
        public static Fetch getInstance(FetchConfiguration configuration) {
            // Each call makes a new manager and ignores the configuration in this stub, unlike
            // Fetch2, whose Fetch takes its settings from it.
            return new Fetch();
        }
    }

    /** Adds the request to the records and queues it; onOk or onError runs on the main thread. */
    public void enqueue(Request request, Func<Request> onOk, Func<Error> onError) {
        if (downloads.containsKey(request.getId())) {
            handler.post(() -> onError.call(Error.REQUEST_ALREADY_EXIST));
            return;
        }
        Download download = new Download(request);
        downloads.put(request.getId(), download);
        post(listener -> listener.onAdded(download));
        download.status = Status.QUEUED;
        handler.post(() -> onOk.call(request));
        post(listener -> listener.onQueued(download, false));
        executor.execute(() -> run(download, true));
    }

    public void pause(int id) {
        Download download = downloads.get(id);
        if (download != null && move(download, Status.PAUSED, Status.QUEUED, Status.DOWNLOADING))
            post(listener -> listener.onPaused(download));
    }

    public void resume(int id) {
        Download download = downloads.get(id);
        if (download != null && move(download, Status.QUEUED, Status.PAUSED)) {
            post(listener -> listener.onResumed(download));
            executor.execute(() -> run(download, false));
        }
    }

    public void retry(int id) {
        Download download = downloads.get(id);
        if (download != null && move(download, Status.QUEUED, Status.FAILED)) {
            post(listener -> listener.onQueued(download, false));
            executor.execute(() -> run(download, false));
        }
    }

    /** Stops the download, drops its record and deletes its file. */
    public void delete(int id) {
        Download download = downloads.remove(id);
        if (download == null)
            return;
        move(download, Status.DELETED, Status.values());
        new File(download.getFile()).delete();
        post(listener -> listener.onDeleted(download));
    }

    /** Stops the download and drops its record; the file stays. */
    public void remove(int id) {
        Download download = downloads.remove(id);
        if (download == null)
            return;
        move(download, Status.REMOVED, Status.values());
        post(listener -> listener.onRemoved(download));
    }

    /** Hands every record, finished or not, to the callback on the main thread. */
    public void getDownloads(Func<List<Download>> callback) {
        List<Download> list = new ArrayList<>(downloads.values());
        handler.post(() -> callback.call(list));
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs on the executor's thread; stops as soon as the download leaves DOWNLOADING. Unless
     * fromStart, it asks only for the bytes after those already in the file.
     */
    private void run(Download download, boolean fromStart) {
        if (!move(download, Status.DOWNLOADING, Status.QUEUED))
            return;
        File file = new File(download.getFile());
        long have = fromStart ? 0 : file.length();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(download.getUrl());
        if (have > 0)
            builder.header("Range", "bytes=" + have + "-");
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                fail(download, Error.REQUEST_NOT_SUCCESSFUL, new IOException("HTTP " + response.code()));
                return;
            }
            boolean append = response.code() == 206;
            ResponseBody body = response.body();
            download.downloaded = append ? have : 0;
            download.total = body.contentLength() < 0 ? -1 : download.downloaded + body.contentLength();
            post(listener -> listener.onStarted(download, Collections.emptyList(), 1));
            File parent = file.getParentFile();
            if (parent != null)
                parent.mkdirs();
            long start = System.currentTimeMillis();
            long startBytes = download.downloaded;
            long lastReport = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (download.status != Status.DOWNLOADING)
                        return;
                    out.write(buffer, 0, read);
                    download.downloaded += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        long speed = (download.downloaded - startBytes) * 1000 / Math.max(1, now - start);
                        long eta = download.total < 0 || speed == 0 ? -1 : (download.total - download.downloaded) * 1000 / speed;
                        post(listener -> listener.onProgress(download, eta, speed));
                        post(listener -> listener.onDownloadBlockUpdated(download, BLOCK, 1));
                    }
                }
            }
            if (move(download, Status.COMPLETED, Status.DOWNLOADING))
                post(listener -> listener.onCompleted(download));
        } catch (IOException e) {
            fail(download, Error.UNKNOWN_IO_ERROR, e);
        }
    }

    private void fail(Download download, Error error, Throwable throwable) {
        if (move(download, Status.FAILED, Status.DOWNLOADING))
            post(listener -> listener.onError(download, error, throwable));
    }

    /** Sets the status to {@code to} if it is one of {@code from}; false when it is none. */
    private static boolean move(Download download, Status to, Status... from) {
        synchronized (download) {
            for (Status status : from) {
                if (download.status == status) {
                    download.status = to;
                    return true;
                }
            }
            return false;
        }
    }

    /** Calls every listener on the main thread, in the order the events happened. */
    private void post(Consumer<FetchListener> call) {
        handler.post(() -> {
            for (FetchListener listener : new ArrayList<>(listeners))
                call.accept(listener);
        });
    }
}
