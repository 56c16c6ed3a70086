package com.melmelio.team.app.it.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.adapter.AdapterLectureOffline;
import com.melmelio.team.app.it.master.MasterFragment;
import com.melmelio.team.app.it.model.Lecture;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.RestConstants;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import customView.CustomImageView;
import customView.CustomTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Browses the downloaded folders and files on disk, under the lecture root that
 * LectureOnlineFragment downloads into. The folders entered are kept in listPath, so back
 * returns one folder up to the root.
 */
public class LectureOfflineFragment extends MasterFragment {

    CustomImageView btn_back;
    CustomTextView textPath;
    RecyclerView recyclerViewLectureOffline;
    LinearLayout layoutEmpty;

    ArrayList<Lecture> listLectures;
    AdapterLectureOffline adapterLectureOffline;

    /**
     * Paths of the folders entered from the root, the last one shown; empty at the root.
     */
    ArrayList<String> listPath = new ArrayList<>();
    /**
     * Lecture root of the last load; when the archive flag picks another one, browsing starts
     * again from it.
     */
    String rootPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The super call has already inflated view and found the views, so the recycler exists
        // here.
        inshlizeRecyclerViewLectureOffline();
        return view;
    }

    @Override
    protected View setViewInflater(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_lecture_offline, container, false);
    }

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    protected void findViewById(View view) {
        btn_back = view.findViewById(R.id.btn_back);
        textPath = view.findViewById(R.id.textPath);
        recyclerViewLectureOffline = view.findViewById(R.id.recyclerViewLectureOffline);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
    }

    @Override
    protected void assignActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is visible only when listPath is not empty, so there is always a last entry
                // to remove.
                listPath.remove(listPath.size() - 1);
                loadFolder();
            }
        });
    }

    /**
     * The disk is read again each time the page is shown, so finished downloads and the folder of
     * the archive flag appear.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView. The adapter is null until then, and loadFolder
        // needs the views.
        if (isVisibleToUser && adapterLectureOffline != null)
            loadFolder();
    }

    private void inshlizeRecyclerViewLectureOffline() {
        listLectures = new ArrayList<>();
        adapterLectureOffline = new AdapterLectureOffline(listLectures, context, this);
        // DataManger.isTowColumns chooses between two columns and one.
        recyclerViewLectureOffline.setLayoutManager(new GridLayoutManager(context, DataManger.isTowColumns ? 2 : 1));
        // Item changes never change the recycler's own size, so it skips relayout of itself.
        recyclerViewLectureOffline.setHasFixedSize(true);
        recyclerViewLectureOffline.setAdapter(adapterLectureOffline);
        loadFolder();
    }

    public void changeColumnsRecyclerViewLecture(Context context) {
        // The span count is changed by setting a new layout manager. The adapter and its rows
        // stay.
        recyclerViewLectureOffline.setLayoutManager(new GridLayoutManager(context, DataManger.isTowColumns ? 2 : 1));
    }

    /**
     * Same folders as LectureOnlineFragment: another year folder in archive mode.
     */
    private String getLectureRootPath() {
        // For example, with isArchive true this gives ROOT_PATH + "/RBCs/Lecture/2018", and
        // otherwise ROOT_PATH + "/RBCs/Lecture/2019".
        return RestConstants.ROOT_PATH + "/RBCs/Lecture" + (DataManger.isArchive ? "/2018" : "/2019");
    }

    /**
     * At the root this is rootPath. Inside a folder it is the last folder entered.
     */
    String getCurrentPath() {
        return listPath.isEmpty() ? rootPath : listPath.get(listPath.size() - 1);
    }

    /**
     * What the root shows: here the entries of the lecture root.
     */
    protected File[] listRootFiles() {
        // File.listFiles gives null when the folder is missing or unreadable, and loadFolder shows
        // that as an empty list.
        return new File(rootPath).listFiles();
    }

    /**
     * Reads the folder shown, then marks the files whose download is not finished, as
     * ResentLectureFragment does.
     */
    void loadFolder() {
        // This also runs on the first load, when rootPath is still null, so rootPath is set before
        // any use.
        if (!getLectureRootPath().equals(rootPath)) {
            rootPath = getLectureRootPath();
            listPath.clear();
        }
        // The root goes through listRootFiles so that a subclass can supply its own root entries.
        File[] files = listPath.isEmpty() ? listRootFiles() : new File(getCurrentPath()).listFiles();
        final ArrayList<Lecture> lectures = new ArrayList<>();
        if (files != null)
            for (File file : files)
                lectures.add(newLecture(file));

        // The back button and the folder name show only inside a folder.
        btn_back.setVisibility(listPath.isEmpty() ? View.GONE : View.VISIBLE);
        textPath.setVisibility(btn_back.getVisibility());
        // At the root this would name the root folder, but the text is hidden there.
        textPath.setText(new File(getCurrentPath()).getName());

        // lectures is built first and put into listLectures only inside the callback, after the
        // marks, so the adapter never sees the rows without their marks.
        DataManger.fetch.getDownloads(downloads -> {
            // Folders are skipped, and files match a download by full path. FAILED counts as not
            // finished. COMPLETED and the other statuses leave the row unmarked.
            for (Lecture lecture : lectures)
                for (Download download : downloads)
                    if (!lecture.isDirectory() && download.getFile().equals(lecture.getPath()))
                        if (download.getStatus() == Status.PAUSED ||
                                download.getStatus() == Status.DOWNLOADING ||
                                download.getStatus() == Status.QUEUED ||
                                download.getStatus() == Status.ADDED ||
                                download.getStatus() == Status.FAILED)
                            lecture.setDownloading(true);

            listLectures.clear();
            listLectures.addAll(lectures);
            adapterLectureOffline.notifyDataSetChanged();
            checkIfEmpty();
        });
    }

    private Lecture newLecture(File file) {
        // This is the same pattern as Lecture's DATE_FORMAT, so sorting by date can parse these
        // dates back.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
        return new Lecture(file.getName(), formatter.format(file.lastModified()), MethodApp.convertByteToMb(sizeOf(file)), file.getPath(), file.isDirectory());
    }

    /**
     * A plain file gives its length, and a folder gives the sum of everything under it. For
     * example, a folder holding files of 2 and 3 bytes gives 5. An empty folder gives 0.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null)
            return file.length();
        long size = 0;
        for (File child : children)
            size += sizeOf(child);
        return size;
    }

    public void onRecyclerViewLectureClickFolderListener(View view, int pos) {
        listPath.add(listLectures.get(pos).getPath());
        loadFolder();
    }

    public void checkIfEmpty() {
        // This can be called before the views or the adapter exist.
        if (layoutEmpty == null || recyclerViewLectureOffline.getAdapter() == null)
            return;

        boolean isEmpty = recyclerViewLectureOffline.getAdapter().getItemCount() == 0;
        layoutEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerViewLectureOffline.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Called by the download listener with the file's full path: its row gets the downloading
     * mark, or a file new to the folder shown is added.
     */
    public void notifyItemChangedByPath(String path, boolean isDownloading) {
        // Downloads can report before this page has built its list.
        if (listLectures == null || path == null)
            return;

        // A row already listed only has its mark updated, found by full path.
        for (int i = 0; i < listLectures.size(); i++) {
            if (listLectures.get(i).getPath().equals(path)) {
                listLectures.get(i).setDownloading(isDownloading);
                adapterLectureOffline.notifyItemChanged(i);
                return;
            }
        }

        File file = new File(path);
        // Otherwise the file is added only while its own folder is shown. For example,
        // "/r/A/x.pdf" is added only while "/r/A" is current.
        if (file.exists() && file.getParent().equals(getCurrentPath())) {
            Lecture lecture = newLecture(file);
            lecture.setDownloading(isDownloading);
            listLectures.add(lecture);
            adapterLectureOffline.notifyDataSetChanged();
            checkIfEmpty();
        }
    }

    /**
     * This redraws the rows from listLectures without reading the disk again.
     */
    public void notifyDate() {
        if (adapterLectureOffline != null)
            adapterLectureOffline.notifyDataSetChanged();
    }

}
