/*
 * Lists lecture downloads in a vertical RecyclerView whose adapter shares the same
 * listLectureDownload instance, so every list edit is followed by an adapter notify call. When the
 * view is created, the list is filled from the shared fetch instance's unfinished downloads.
 * addLectureToDownload puts newly queued lectures at the top. updateList applies status events by
 * matching request ids, then swaps between the empty placeholder and the list.
 */
package com.melmelio.team.app.it.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.adapter.AdapterLectureDownloading;
import com.melmelio.team.app.it.master.MasterFragment;
import com.melmelio.team.app.it.model.LectureDownload;
import com.melmelio.team.app.it.utility.DataManger;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.util.ArrayList;

public class LectureDownloadingFragment extends MasterFragment {

    AdapterLectureDownloading adapterLectureDownloading;
    /**
     * Newest entries go at index 0; null until the view is created.
     */
    ArrayList<LectureDownload> listLectureDownload;
    RecyclerView recyclerViewLectureDownload;
    public LinearLayout layoutEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inshlizeRecyclerViewLectureDownloading();
        return view;

    }

    @Override
    protected View setViewInflater(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_lecture_downloading, container, false);
    }

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    protected void findViewById(View view) {
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        recyclerViewLectureDownload = view.findViewById(R.id.recyclerViewLectureDownload);
    }

    @Override
    protected void assignActions() {

    }


    /**
     * A fresh list and adapter are made on each view creation. The list stays empty until the
     * asynchronous getDownloads callback in checkLectureIsDownloading fills it.
     */
    private void inshlizeRecyclerViewLectureDownloading() {
        listLectureDownload = new ArrayList<>();
        adapterLectureDownloading = new AdapterLectureDownloading(context, listLectureDownload);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewLectureDownload.setLayoutManager(layoutManager);
        recyclerViewLectureDownload.setHasFixedSize(true);
        recyclerViewLectureDownload.setAdapter(adapterLectureDownloading);
        checkLectureIsDownloading();
    }


    /**
     * initRequest must run before getRequest is read. The entry joins the list only in the success
     * callback, so a failed enqueue leaves the list unchanged.
     */
    public void addLectureToDownload(final LectureDownload lectureDownload) {
        lectureDownload.initRequest();
        DataManger.fetch.enqueue(lectureDownload.getRequest(), updatedRequest -> {
            Log.e("addToQueued", "updatedRequest");
            // Status 9 is the same code that the case 9 branch of updateList handles.
            lectureDownload.setStatus(9);
            listLectureDownload.add(0, lectureDownload);
            // The count already includes the new row. A count above 1 means rows existed, so one
            // insert at 0 plus a scroll to the top is enough. With exactly 1 row, the list was
            // empty and the whole set is refreshed.
            if(adapterLectureDownloading.getItemCount() > 1){
                adapterLectureDownloading.notifyItemInserted(0);
                recyclerViewLectureDownload.scrollToPosition(0);
            }else
                adapterLectureDownloading.notifyDataSetChanged();
        }, error -> {
        });
    }


    /**
     * Every entry whose request id equals the download's id is updated by status code. Codes 1 and
     * 4 remove the row; 0, 2, 3, 6, 7 and 9 store the status and refresh the row; 8 stores
     * progress data; 5 only refreshes. Any other code changes nothing, and the empty check runs
     * either way.
     */
    public void updateList(Download download, int status, Long timeRemain, Long downloadedBytesPerSecond) {
        if (listLectureDownload != null)
            for (int j = 0; j < listLectureDownload.size(); j++) {
                if (listLectureDownload.get(j).getRequest().getId() == download.getId()) {
                    LectureDownload entry = listLectureDownload.get(j);
                    // status codes as passed in by the download listener
                    switch (status) {
                        case 0:
                            entry.setStatus(status);
                            // Code 0 also records the total byte size from the download.
                            entry.setSize(download.getTotal());
                            adapterLectureDownloading.notifyItemChanged(j);
                            break;
                        case 1:
                            listLectureDownload.remove(j);
                            adapterLectureDownloading.notifyItemRemoved(j);
                            // Rebinds the rows from j to the end, which moved up one place after
                            // the removal.
                            adapterLectureDownloading.notifyItemRangeChanged(j, adapterLectureDownloading.getItemCount());
                            recyclerViewLectureDownload.scrollToPosition(0);
                            break;
                        case 4:
                            listLectureDownload.remove(j);
                            adapterLectureDownloading.notifyItemRemoved(j);
                            adapterLectureDownloading.notifyItemRangeChanged(j, adapterLectureDownloading.getItemCount());
                            recyclerViewLectureDownload.scrollToPosition(0);
                            break;
                        case 2:
                            entry.setStatus(status);
                            adapterLectureDownloading.notifyItemChanged(j);
                            break;
                        case 3:
                            entry.setStatus(status);
                            adapterLectureDownloading.notifyItemChanged(j);
                            break;
                        case 6:
                            entry.setStatus(status);
                            adapterLectureDownloading.notifyItemChanged(j);
                            break;
                        case 8:
                            Log.e("DOWNLOAD_PROGRESS", "" + download.getProgress());
                            // No notify here, so the new progress, speed and remaining time appear
                            // only when the row is next rebound.
                            entry.setProgress(download.getProgress());
                            entry.setDownloadSpeed(downloadedBytesPerSecond);
                            entry.setTimeEnd(timeRemain);
                            break;
                        case 5:
                            adapterLectureDownloading.notifyItemChanged(j);
                            break;
                        case 7:
                            entry.setStatus(status);
                            adapterLectureDownloading.notifyItemChanged(j);
                            break;
                        case 9:
                            // The id is reset before the status is stored.
                            entry.setId();
                            entry.setStatus(status);
                            adapterLectureDownloading.notifyItemChanged(j);
                            break;

                    }
                }
            }
        checkIfEmpty();
    }

    /**
     * Rebuilds a LectureDownload for each paused, removed, downloading, queued, added or failed
     * download. Completed downloads are left out, and inserting at 0 shows them in reverse of
     * fetch's order.
     */
    private void checkLectureIsDownloading() {
        DataManger.fetch.getDownloads(downloads -> {
            for (Download download : downloads) {

                        if (download.getStatus() == Status.PAUSED || download.getStatus() == Status.REMOVED || download.getStatus() == Status.DOWNLOADING || download.getStatus() == Status.QUEUED || download.getStatus() == Status.ADDED || download.getStatus() == Status.FAILED) {
                            String file = download.getFile();
                            String url = download.getUrl();
                            // The file name is taken from the URL and cut from the file path. For
                            // example, url ".../files/a.mp4" gives "a.mp4", and file
                            // "/sdcard/x/a.mp4" gives filePath "/sdcard/x".
                            String fileName = url.substring(url.lastIndexOf('/') + 1);
                            String filePath = file.replace("/" + fileName, "");
                            LectureDownload lectureDownload = new LectureDownload(fileName, url, filePath);
                            lectureDownload.initRequest();
                            // Paused or queued becomes 2, failed becomes 6 and downloading becomes
                            // 0. Removed and added keep the status a new LectureDownload starts
                            // with.
                            if (download.getStatus() == Status.PAUSED || download.getStatus() == Status.QUEUED) {
                                lectureDownload.setStatus(2);
                            }
                            if (download.getStatus() == Status.FAILED)
                                lectureDownload.setStatus(6);
                            if (download.getStatus() == Status.DOWNLOADING)
                                lectureDownload.setStatus(0);
                            listLectureDownload.add(0, lectureDownload);
                        }

            }
            adapterLectureDownloading.notifyDataSetChanged();
            checkIfEmpty();
        });
    }


    /**
     * Does nothing until both the placeholder and the adapter are set. Otherwise it shows exactly
     * one of the placeholder or the list, based on whether the item count is zero.
     */
    public void checkIfEmpty() {
        if (layoutEmpty != null && recyclerViewLectureDownload.getAdapter() != null) {
            boolean emptyAdapter = recyclerViewLectureDownload.getAdapter().getItemCount() == 0;
            layoutEmpty.setVisibility(emptyAdapter ? View.VISIBLE : View.GONE);
            recyclerViewLectureDownload.setVisibility(emptyAdapter ? View.GONE : View.VISIBLE);
        }
    }

}
