/*
 * Shows the projects fetched from the REST API in a two-column grid, with pull-to-refresh and a
 * settings entry in the options menu. Creating the view builds the adapter and at once runs
 * requestGetProject. That request clears the list, loads the projects and then chooses between the
 * list, an empty layout and a no-connection layout. A swipe refresh reruns the same request.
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
import com.melmelio.team.app.it.adapter.AdapterProject;
import com.melmelio.team.app.it.master.MasterFragment;
import com.melmelio.team.app.it.model.Project;
import com.melmelio.team.app.it.model.ProjectAPI;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListProjectsFragment extends MasterFragment {

    RecyclerView recyclerViewProject;
    public LinearLayout layoutEmpty;
    public LinearLayout layoutNoConnect;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Backing list of the adapter; cleared and refilled by every requestGetProject.
     */
    ArrayList<Project> listProject;

    AdapterProject adapterProject;

    Call<ProjectAPI> connectionGetProject;

    public ListProjectsFragment() {
        // Required empty public constructor
    }

    @Override
    protected View setViewInflater(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_project, container, false);
    }

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    protected void findViewById(View rootView) {
        recyclerViewProject = rootView.findViewById(R.id.recyclerViewProject);
        layoutEmpty = rootView.findViewById(R.id.layoutEmpty);
        layoutNoConnect = rootView.findViewById(R.id.layoutNoConnect);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(ThemeUtils.getColorFromAttrRes(R.attr.colorPrimary, context));
    }

    @Override
    protected void assignActions() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetProject();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // toolbar is inherited from MasterFragment.
        setToolbarToggle(toolbar);

        inshlizeRecyclerViewProject();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The page's own items are inflated before the superclass adds any of its own.
        inflater.inflate(R.menu.menu_list_projects_page, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the settings item is handled here; every other item falls through to the
        // superclass.
        if (id == R.id.action_settings) {

            Intent intent_settings = new Intent(context, SettingsActivity.class);
            startActivity(intent_settings);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void inshlizeRecyclerViewProject() {
        listProject = new ArrayList<>();
        adapterProject = new AdapterProject(context, listProject, false);
        // The column count is fixed at 2 here and does not follow DataManger.isTowColumns.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

        recyclerViewProject.setLayoutManager(layoutManager);
        recyclerViewProject.setHasFixedSize(true);
        recyclerViewProject.setAdapter(adapterProject);

        // The first load starts as soon as the grid is set up, so the page fills without user
        // action.
        requestGetProject();
    }

    private void requestGetProject() {

        // Cleared first, so a failed reload shows no stale projects.
        listProject.clear();
        adapterProject.notifyDataSetChanged();
        // A swipe refresh shows its own spinner, so the loading dialog is shown only for the
        // initial load.
        if (!isRefreshing())
            showDialogLoading();

        // The activity list is requested with null for the second parameter and a new
        // MethodApp.getRandom() value on each call.
        connectionGetProject = DataManger.apiRBCs.getListProjects(
                "api_get_acivities",
                null,
                MethodApp.getRandom());

        connectionGetProject.enqueue(new Callback<ProjectAPI>() {
            @Override
            public void onResponse(Call<ProjectAPI> call,
                                   Response<ProjectAPI> response) {

                if (response.isSuccessful()) {

                    listProject.addAll(response.body().getList());
                    recyclerViewProject.getAdapter().notifyDataSetChanged();

                    // Both calls set the grid's visibility, so ErrorConnection runs first and
                    // checkIfEmpty has the final say.
                    ErrorConnection(false);

                    checkIfEmpty();

                    stopDialogLoading();
                    stopRefresh();


                } else {
                    // Unsuccessful HTTP responses reuse the failure path; its arguments are not
                    // read there, so nulls are passed.
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(Call<ProjectAPI> call, Throwable t) {
                stopDialogLoading();
                stopRefresh();

                ErrorConnection(true);
            }
        });
    }

    private boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    private void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Returns early before the views or adapter exist; otherwise shows the empty layout instead of
     * the grid when the adapter has no items.
     */
    public void checkIfEmpty() {

        if (layoutEmpty == null || recyclerViewProject.getAdapter() == null)
            return;

        boolean isEmpty = recyclerViewProject.getAdapter().getItemCount() == 0;

        layoutEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        recyclerViewProject.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * true shows the no-connection layout and hides the grid; false reverses both, and
     * checkIfEmpty may then hide the grid again.
     */
    public void ErrorConnection(boolean status) {

        if (layoutNoConnect == null)
            return;

        layoutNoConnect.setVisibility(status ? View.VISIBLE : View.GONE);

        recyclerViewProject.setVisibility(status ? View.GONE : View.VISIBLE);

    }


}
