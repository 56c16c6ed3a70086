package com.melmelio.team.app.it.master;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melmelio.team.app.it.R;

/**
 * Base of the fragments. onCreateView runs setContext, inflates setViewInflater into view, finds
 * the toolbar (null when the layout has none), then findViewById and assignActions.
 */
public abstract class MasterFragment extends Fragment {

    protected Context context;
    protected View view;
    protected Toolbar toolbar;

    private MaterialDialog dialogLoading;
    private Dialog dialogEmpty;

    protected abstract View setViewInflater(LayoutInflater inflater, ViewGroup container);

    protected abstract void setContext();

    protected abstract void findViewById(View view);

    protected abstract void assignActions();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setContext runs first, so context is ready in findViewById, assignActions and the
        // dialogs.
        setContext();
        view = setViewInflater(inflater, container);
        toolbar = view.findViewById(R.id.toolbar);
        findViewById(view);
        assignActions();
        return view;
    }

    /**
     * Makes the toolbar the activity's action bar with the drawer toggle of MainActivity's
     * drawer_layout, and shows this fragment's options menu.
     */
    protected void setToolbarToggle(Toolbar toolbar) {
        // The host must be an AppCompatActivity whose layout has drawer_layout. Otherwise the cast
        // or addDrawerListener throws.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawer, toolbar,
                R.string.drawer_toggle_open, R.string.drawer_toggle_close);
        drawer.addDrawerListener(toggle);
        // This draws the toggle icon for the drawer's current open or closed state.
        toggle.syncState();
        setHasOptionsMenu(true);
    }

    // One loading dialog per fragment; showing it again while it is up does nothing.
    public void showDialogLoading() {
        // The dialog is built with context, so it needs setContext to have run. It is not
        // cancelable, so back cannot close it.
        if (dialogLoading == null)
            dialogLoading = new MaterialDialog.Builder(context)
                    .content(R.string.dialog_loading_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
        if (!dialogLoading.isShowing())
            dialogLoading.show();
    }

    public void stopDialogLoading() {
        if (dialogLoading != null)
            dialogLoading.dismiss();
    }

    /**
     * A transparent dialog over the whole screen that takes the touches while the screen changes.
     */
    public void showDialogEmpty() {
        // The translucent theme with no title draws nothing, but the dialog still takes every
        // touch. It is not cancelable, so only stopDialogEmpty closes it.
        dialogEmpty = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialogEmpty.setCancelable(false);
        dialogEmpty.show();
    }

    public void stopDialogEmpty() {
        // This does nothing if showDialogEmpty never ran.
        if (dialogEmpty != null)
            dialogEmpty.dismiss();
    }

    public void showToastMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
