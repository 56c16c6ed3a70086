/*
 * Browses a lecture folder tree fetched from the REST API one level at a time, with a horizontal
 * breadcrumb above a grid of entries. The current position lives in the static MyProfile fields.
 * Opening a folder calls MyProfile.addNext and addPath, while back() and breadcrumb clicks pop
 * levels through MyProfile.back and the breadcrumb adapter. Every move ends in requestGetLecture,
 * which reloads the list for the new position. At level 6 the entries are files: their download
 * flags are merged from the Fetch download list, and downloads go to the parent LectureFragment
 * under a folder path built from the breadcrumb titles.
 */
package com.melmelio.team.app.it.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.adapter.AdapterLectureOnline;
import com.melmelio.team.app.it.adapter.AdapterPathLecture;
import com.melmelio.team.app.it.adapter.RecyclerViewClickListener;
import com.melmelio.team.app.it.master.MasterFragment;
import com.melmelio.team.app.it.model.Lecture;
import com.melmelio.team.app.it.model.LectureApi;
import com.melmelio.team.app.it.model.PathLecture;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.MyProfile;
import com.melmelio.team.app.it.utility.RestConstants;
import com.melmelio.team.app.it.utility.Shared;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import customView.CustomImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LectureOnlineFragment extends MasterFragment {

    public CustomImageView btn_back;
    public RecyclerView recyclerViewLectureOnline;
    RecyclerView recyclerViewLecturePath;
    public LinearLayout layoutEmpty;
    public LinearLayout layoutNoConnect;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Entries shown in the grid; emptied and refilled by each requestGetLecture, and replaced by a
     * new list in inshlizeRecyclerViewLectureOnline.
     */
    ArrayList<Lecture> listLectures;
    /**
     * Breadcrumb items in order from the root to the current folder; their titles form the
     * download folder path in getCurrentPath.
     */
    ArrayList<PathLecture> listLecturePath;
    AdapterLectureOnline adapterLectureOnline;
    AdapterPathLecture adapterLecturePath;

    Call<LectureApi> connectionGetLecture;

    RecyclerViewClickListener recyclerViewLecturePathClickListener;

    /**
     * Parent fragment, resolved in onCreateView, that performs the actual file downloads.
     */
    LectureFragment lectureFragment;

    public LectureOnlineFragment() {
        // Required empty public constructor
    }

    @Override
    protected View setViewInflater(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_lecture_online, container, false);
    }

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    protected void findViewById(View rootView) {
        recyclerViewLectureOnline = rootView.findViewById(R.id.recyclerViewLectureOnline);
        recyclerViewLecturePath = rootView.findViewById(R.id.recyclerViewLecturePath);
        btn_back = rootView.findViewById(R.id.btn_back);
        layoutEmpty = rootView.findViewById(R.id.layoutEmpty);
        layoutNoConnect = rootView.findViewById(R.id.layoutNoConnect);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ThemeUtils.getColorFromAttrRes(R.attr.colorPrimary, context));
    }

    @Override
    protected void assignActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ignored while a swipe refresh is loading, so the navigation level is not changed
                // while that request is still in flight.
                if (isRefreshing())
                    return;
                // back() pops nothing when the breadcrumb is empty, but the current level is still
                // reloaded.
                back();

                requestGetLecture();
            }
        });

        recyclerViewLecturePathClickListener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {

                if (isRefreshing())
                    return;

                // Number of levels to go back to reach the clicked path item
                int clickPath = adapterLecturePath.getItemCount() - 1 - position;

                // Example: with five breadcrumb items, clicking position 1 pops three levels;
                // clicking the last item (position 4) pops none and only reloads.
                for (int i = 0; i < clickPath; i++) {
                    back();
                }

                requestGetLecture();

            }
        };

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetLecture();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The cast requires this fragment to be hosted as a child of LectureFragment; any other
        // parent throws ClassCastException.
        lectureFragment = (LectureFragment) getParentFragment();

        // Order matters: the breadcrumb adapter must exist before checkIsSetUpData calls addPath,
        // and the lecture list comes last because setting it up fires the first request.
        inshlizeRecyclerViewLecturePath();

        checkIsSetUpData();

        inshlizeRecyclerViewLectureOnline();

        return view;
    }


    private void inshlizeRecyclerViewLecturePath() {
        listLecturePath = new ArrayList<>();
        // The listener field's current value is handed to the adapter, so assignActions must
        // already have set it when this runs.
        adapterLecturePath = new AdapterPathLecture(context, listLecturePath, recyclerViewLecturePathClickListener);
        // Horizontal with reverseLayout true, so breadcrumb items are laid out from the end of the
        // row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true);
        recyclerViewLecturePath.setLayoutManager(linearLayoutManager);
        recyclerViewLecturePath.setHasFixedSize(true);
        recyclerViewLecturePath.setAdapter(adapterLecturePath);
    }


    private void inshlizeRecyclerViewLectureOnline() {
        listLectures = new ArrayList<>();
        adapterLectureOnline = new AdapterLectureOnline(context, listLectures, this);
        GridLayoutManager layoutManager = new GridLayoutManager(context, DataManger.isTowColumns ? 2 : 1);

        recyclerViewLectureOnline.setLayoutManager(layoutManager);
        recyclerViewLectureOnline.setHasFixedSize(true);
        recyclerViewLectureOnline.setAdapter(adapterLectureOnline);

        // The first load starts as soon as the grid is set up.
        requestGetLecture();
    }

    /**
     * Installs a fresh grid layout manager so the list re-lays out with 2 columns when
     * DataManger.isTowColumns is set, otherwise 1.
     */
    public void changeColumnsRecyclerViewLecture(Context context) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, DataManger.isTowColumns ? 2 : 1);
        recyclerViewLectureOnline.setLayoutManager(layoutManager);
    }


    private void requestGetLecture() {

        // Old entries are dropped before the request, so a failed load leaves an empty list rather
        // than the previous level's entries.
        listLectures.clear();
        adapterLectureOnline.notifyDataSetChanged();
        // A swipe refresh already shows its own spinner, so the loading dialog is shown only for
        // other reloads.
        if (!isRefreshing())
            showDialogLoading();

        // DataManger.isArchive picks the archived endpoint name; every MyProfile field describing
        // the current position is sent, plus a new MethodApp.getRandom() value on each call.
        connectionGetLecture = DataManger.apiRBCs.getLectures(
                DataManger.isArchive ? "api_get_level_data_archived" : "api_get_level_data",
                MyProfile.level,
                MyProfile.univ,
                MyProfile.college,
                MyProfile.year,
                MyProfile.season,
                MyProfile.subject,
                MyProfile.type,
                MethodApp.getRandom()
        );


        Log.e("MyProfile.level", MyProfile.level + "");
        Log.e("MyProfile.univ", MyProfile.univ + "");
        Log.e("MyProfile.college", MyProfile.college + "");
        Log.e("MyProfile.year", MyProfile.year + "");
        Log.e("MyProfile.season", MyProfile.season + "");
        Log.e("MyProfile.subject", MyProfile.subject + "");
        Log.e("MyProfile.type", MyProfile.type + "");


        connectionGetLecture.enqueue(new Callback<LectureApi>() {
            @Override
            public void onResponse(Call<LectureApi> call,
                                   Response<LectureApi> response) {

                if (response.isSuccessful()) {

                    listLectures.addAll(response.body().getListLecture_Folder());

                    // Level 0 has nothing above it, so the back button is hidden there.
                    btn_back.setVisibility(MyProfile.level == 0 ? View.GONE : View.VISIBLE);

                    // Both calls set the list's visibility, so ErrorConnection must run first and
                    // let the emptiness check decide whether the list or the empty layout shows.
                    ErrorConnection(false);
                    checkIfEmpty();

                    // At level 6 the adapter refresh and the loaders' stop are deferred to
                    // checkLectureIsDownloading, so the rows first get their download flags.
                    if (MyProfile.level == 6) {
                        checkLectureIsDownloading();
                    } else {

                        adapterLectureOnline.notifyDataSetChanged();
                        stopDialogLoading();
                        stopRefresh();
                    }

                } else {
                    // Unsuccessful HTTP responses reuse the failure path; its arguments are not
                    // read there, so nulls are passed.
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(Call<LectureApi> call, Throwable t) {
                stopDialogLoading();
                stopRefresh();

                ErrorConnection(true);
            }
        });

    }

    /**
     * Example: with breadcrumb titles A and B the result is the lecture root followed by /A/B;
     * with no breadcrumb it is the root alone.
     */
    public String getCurrentPath() {

        StringBuilder path = new StringBuilder("");
        for (PathLecture pathLecture : listLecturePath) {
            path.append("/").append(pathLecture.getTitle());
        }

        return getLectureRootPath() + path.toString();
    }

    /**
     * Download root: RestConstants.ROOT_PATH plus /RBCs/Lecture and a subfolder that differs
     * between archive and current mode.
     */
    private String getLectureRootPath() {
        String rootPath = RestConstants.ROOT_PATH + "/RBCs";
        return rootPath + "/Lecture" + (DataManger.isArchive ? "/2018" : "/2019");
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the comparison. Requiring the
     * separator after the base keeps a sibling such as base plus "x" from matching. An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * After the first item, the previous last item is re-bound along with the insertion of the new
     * one.
     */
    private void addPath(String pathStr, int level) {

        PathLecture pathLecture = new PathLecture(pathStr, level);
        listLecturePath.add(pathLecture);

        if (listLecturePath.size() == 1)
            adapterLecturePath.notifyDataSetChanged();
        else {
            adapterLecturePath.notifyItemInserted(adapterLecturePath.getItemCount() - 1);
            adapterLecturePath.notifyItemChanged(adapterLecturePath.getItemCount() - 2);
        }

        // Posted so the scroll runs after the RecyclerView has laid out the inserted item, keeping
        // the newest breadcrumb in view.
        recyclerViewLecturePath.post(new Runnable() {
            @Override
            public void run() {
                recyclerViewLecturePath.getLayoutManager().scrollToPosition(adapterLecturePath.getItemCount() - 1);
            }
        });
    }


    /**
     * Pops one level from MyProfile and from the breadcrumb together; the empty-breadcrumb check
     * stops MyProfile from being popped when there is no breadcrumb to pop with it.
     */
    private void back() {

        if (adapterLecturePath.getItemCount() == 0)
            return;

        MyProfile.back();
        adapterLecturePath.back();

    }

    /**
     * Returns early when the views or adapter are not set up yet; otherwise shows the empty layout
     * instead of the list when the adapter has no items.
     */
    public void checkIfEmpty() {

        if (layoutEmpty == null || recyclerViewLectureOnline.getAdapter() == null)
            return;

        boolean isEmpty = recyclerViewLectureOnline.getAdapter().getItemCount() == 0;

        layoutEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        recyclerViewLectureOnline.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * true shows the no-connection layout and hides the list; false reverses both.
     */
    public void ErrorConnection(boolean status) {

        if (layoutNoConnect == null)
            return;

        layoutNoConnect.setVisibility(status ? View.VISIBLE : View.GONE);

        recyclerViewLectureOnline.setVisibility(status ? View.GONE : View.VISIBLE);

    }

    private boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    private void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Seeds breadcrumb levels 1 to 3 from the folder titles returned by Shared.getPathFolder, once
     * university, college and year are all set. An empty array adds nothing; a non-empty one must
     * hold at least three titles.
     */
    private void checkIsSetUpData() {

        if (MyProfile.univ == null ||
                MyProfile.college == null ||
                MyProfile.year == null)
            return;

        String[] pathArr = Shared.getPathFolder(context);
        if (pathArr.length == 0)
            return;

        addPath(pathArr[0], 1);
        addPath(pathArr[1], 2);
        addPath(pathArr[2], 3);
    }

    /**
     * Opens the clicked folder: its id is pushed onto MyProfile, its title becomes a breadcrumb at
     * the new MyProfile.level, and that level is loaded.
     */
    public void onRecyclerViewLectureClickFolderListener(View view, int pos) {

        if (isRefreshing())
            return;

        MyProfile.addNext(listLectures.get(pos).getId());
        addPath(listLectures.get(pos).getTitle(), MyProfile.level);

        requestGetLecture();
    }

    /**
     * The target folder is the breadcrumb path. The download is skipped if that folder resolves
     * outside the lecture root, or if the file name would leave the folder (for example a name
     * starting with ../). A null name skips the second check. The folder is created before the
     * parent fragment starts the download.
     */
    public void onRecyclerViewLectureClickDownloadListener(View view, Lecture lecture) {


        String url = lecture.getLink();
        String nameFile = lecture.getNameFileFromUrl();
        String path = getCurrentPath();

        File folder = new File(path);
        if (!isInsideFolder(new File(getLectureRootPath()), folder))
            return;
        if (nameFile != null && !isInsideFolder(folder, new File(folder, nameFile)))
            return;

        folder.mkdirs();

        lectureFragment.downloadFile(url, nameFile, path);

    }

    public void notifyItemChangedByUrl(String url, boolean isDownloading) {

        // Only level 6 lists downloadable files, so no other level has rows to update.
        if (MyProfile.level != 6)
            return;

        if (url == null)
            return;

        // Every entry with the same link is updated, not just the first.
        for (int i = 0; i < listLectures.size(); i++) {

            if (listLectures.get(i).getLink().equals(url)) {
                listLectures.get(i).setDownloading(isDownloading);
                adapterLectureOnline.notifyItemChanged(i);
            }

        }

    }

    public void notifyDate() {
        if(adapterLectureOnline != null)
            adapterLectureOnline.notifyDataSetChanged();
    }

    /**
     * Fetch reports its downloads asynchronously. A lecture is flagged as downloading when a
     * download with the same URL is paused, downloading, queued, added or failed. Other states
     * leave the flag as parsed from the response. The adapter refresh and the loaders' stop run
     * inside the callback, after the list arrives.
     */
    private void checkLectureIsDownloading() {

        DataManger.fetch.getDownloads(downloads -> {

            for (Lecture lecture : listLectures) {

                for (Download download : downloads) {

                    Log.e("Download d", " Download Status = " + download.getStatus());
                    if (download.getUrl().equals(lecture.getLink())) {
                        if (download.getStatus() == Status.PAUSED ||
                                download.getStatus() == Status.DOWNLOADING ||
                                download.getStatus() == Status.QUEUED ||
                                download.getStatus() == Status.ADDED ||
                                download.getStatus() == Status.FAILED) {
                            lecture.setDownloading(true);
                        }
                    }
                }

            }

            adapterLectureOnline.notifyDataSetChanged();
            stopDialogLoading();
            stopRefresh();
        });

    }

    /**
     * Rebuilds both adapters over new empty lists, re-seeds the breadcrumb from the stored setup
     * and reloads; breadcrumbs added by navigation are discarded.
     */
    public void refreshAPI() {
        inshlizeRecyclerViewLecturePath();
        checkIsSetUpData();
        inshlizeRecyclerViewLectureOnline();
    }

}
