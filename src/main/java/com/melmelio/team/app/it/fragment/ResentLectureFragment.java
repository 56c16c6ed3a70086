/*
 * Lists recently opened lecture files in a single-column list and rebuilds that list on every
 * resume, on pull-to-refresh and after the history is cleared. requestGetLecture reads the stored
 * paths from Shared. It turns each file that still exists into a Lecture with its name, formatted
 * modification time, size and path, and removes paths whose files are gone from the stored
 * history. It then asks the shared fetch instance for all downloads and flags lectures whose path
 * matches an unfinished or failed download. Only inside that asynchronous callback are the loading
 * dialog and refresh spinner stopped and the empty view toggled.
 */
package com.melmelio.team.app.it.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.SettingsActivity;
import com.melmelio.team.app.it.adapter.AdapterResentLecture;
import com.melmelio.team.app.it.master.MasterFragment;
import com.melmelio.team.app.it.model.Lecture;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.Shared;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

public class ResentLectureFragment extends MasterFragment {

    public LinearLayout layoutEmpty, layoutNoConnect;
    /**
     * Its refreshing state decides in requestGetLecture whether a loading dialog is shown as well.
     */
    public SwipeRefreshLayout swipeRefreshLayout;


    RecyclerView recyclerViewResentLecture;
    /**
     * Replaced with a new object on every resume and cleared and refilled in place on every
     * reload; the adapter is built with this same reference.
     */
    ArrayList<Lecture> listLectures;
    AdapterResentLecture adapterResentLecture;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call's return value is ignored; the inherited view field is returned and the
        // inherited toolbar gets the drawer toggle.
        super.onCreateView(inflater, container, savedInstanceState);
        setToolbarToggle(toolbar);
        return view;
    }

    @Override
    protected View setViewInflater(LayoutInflater inflater, ViewGroup container) {
        // Passing false leaves attaching the view to the container to the fragment machinery, as
        // fragment views require.
        return inflater.inflate(R.layout.fragment_resent_lecture, container, false);
    }

    @Override
    protected void setContext() {
        // getActivity() is null while the fragment is detached, so context is only usable while
        // attached.
        context = getActivity();

    }

    @Override
    protected void findViewById(View view) {
        recyclerViewResentLecture = view.findViewById(R.id.recyclerViewResentLecture);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        layoutNoConnect = view.findViewById(R.id.layoutNoConnect);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // Resolving the theme's colorPrimary attribute needs context, so this relies on setContext
        // having run already.
        swipeRefreshLayout.setColorSchemeColors(ThemeUtils.getColorFromAttrRes(R.attr.colorPrimary, context));
    }

    @Override
    protected void assignActions() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Because the layout is already refreshing here, requestGetLecture skips its own
                // loading dialog.
                requestGetLecture();
            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume creates a fresh list and adapter and reloads from stored history.
        inshlizeRecyclerViewResentLecture();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_resent_lecture_page, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(new Intent(context, SettingsActivity.class));
            return true;
        }else if (id == R.id.actionCleanHistory) {
            // History is cleared before the reload, so the reload finds no paths and the empty
            // view appears once the download callback runs.
            MethodApp.clearAllResentLecture(context);
            requestGetLecture();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * this method to intialize list of Lecture and pass it to Adapter and adapter
     */
    private void inshlizeRecyclerViewResentLecture() {

        listLectures = new ArrayList<>();
        adapterResentLecture = new AdapterResentLecture(listLectures, context, this);

        // A span count of 1 makes the grid a single column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        recyclerViewResentLecture.setLayoutManager(mLayoutManager);
        recyclerViewResentLecture.setHasFixedSize(true);
        recyclerViewResentLecture.setAdapter(adapterResentLecture);

        requestGetLecture();

    }


    /**
     * method to get all Lectures List
     */
    private void requestGetLecture() {

        // The same list object is refilled, so old rows must be dropped first.
        listLectures.clear();


        // While the swipe spinner is showing, a second loading indicator is not stacked on top.
        if (!isRefreshing())
            showDialogLoading();

        // Day-month-year with 24-hour time; the English locale keeps the digits Latin whatever the
        // app language.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);

        for (String path : getListRecentLectures()) {
            File file = new File(path);
            if (file.exists()) {
                // The last-modified milliseconds go through formatter, and the byte length goes
                // through MethodApp.convertByteToMb.
                Lecture lecture = new Lecture(file.getName(), formatter.format(file.lastModified()), MethodApp.convertByteToMb(file.length()), file.getPath(), false);
                listLectures.add(lecture);
            }else {
                // Paths whose files are gone are pruned from stored history as the loop meets
                // them, so later loads don't check them again.
                MethodApp.removeItemInResentLecture(context, path);
            }

        }
        // The adapter learns of the rebuilt list at once, so a layout before the callback meets
        // no stale rows.
        adapterResentLecture.notifyDataSetChanged();


        // Download states arrive asynchronously. A lecture is marked when its path equals a
        // download's file and that download is paused, downloading, queued, added or failed; for
        // example, a paused download of the same path marks it. Any other status leaves the
        // lecture unchanged.
        DataManger.fetch.getDownloads(downloads -> {

            for (Lecture lecture : listLectures) {
                for (Download download : downloads) {
                    // Directories are never matched against download files.
                    if (!lecture.isDirectory())
                        if (download.getFile().equals(lecture.getPath()))
                            if (download.getStatus() == Status.PAUSED ||
                                    download.getStatus() == Status.DOWNLOADING ||
                                    download.getStatus() == Status.QUEUED ||
                                    download.getStatus() == Status.ADDED ||
                                    download.getStatus() == Status.FAILED)
                                lecture.setDownloading(true);

                }
            }

            // The adapter is told again, and the dialog, refresh spinner and empty view are updated,
            // after the download list arrives, so they stay in step with the marked lectures.
            adapterResentLecture.notifyDataSetChanged();
            stopDialogLoading();
            stopRefresh();
            // The empty view is only updated here, so it waits for the download list.
            checkIfEmpty();
        });
    }


    private ArrayList<String> getListRecentLectures() {
        return Shared.loadRecentLectures(context);
    }


    public void checkIfEmpty() {

        // Guards calls made before the views are found or the adapter is attached.
        if (layoutEmpty == null || recyclerViewResentLecture.getAdapter() == null) return;

        // Example: zero items shows layoutEmpty and hides the list; one or more items does the
        // reverse.
        boolean isEmpty = recyclerViewResentLecture.getAdapter().getItemCount() == 0;

        layoutEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerViewResentLecture.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }


    private boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    private void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }


}
