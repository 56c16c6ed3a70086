/*
 * Lets the user choose the app for each of the widget's four shortcut slots. onCreate loads every
 * launchable app, sorted by label, and then shows the slots. Tapping a slot opens a dialog over
 * that app list. Picking an app saves its package name for the slot, redraws the slot list and
 * pushes fresh RemoteViews to every placed RBCsWidget. The slot rows and the dialog rows share one
 * adapter, which draws a null entry as an empty slot.
 */
package com.melmelio.team.app.it.widget.view;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.master.MasterActivity;
import com.melmelio.team.app.it.utility.Shared;

import customView.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the widget's four slots; tapping one picks its app among the launchable apps, saves its
 * package name with Shared.saveAppWidget and updates the widget.
 */
public class WidgetActivity extends MasterActivity {

    ListView listSlots;
    List<ResolveInfo> listApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // listSlots and context are set only in findViewsById and setContext, which this class
        // never calls itself, yet showSlots below needs both; so they are set during
        // super.onCreate, and the layout must be in place before that call.
        setContentView(R.layout.activity_widget);
        super.onCreate(savedInstanceState);
        setupToolbar(getString(R.string.pref_widget_apps));

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Every activity with the MAIN action and LAUNCHER category, so only apps that can be
        // started from the home screen.
        listApps = getPackageManager().queryIntentActivities(intent, 0);
        Collections.sort(listApps, new ResolveInfo.DisplayNameComparator(getPackageManager()));
        showSlots();
    }

    @Override
    protected void findViewsById() {
        listSlots = findViewById(R.id.listSlots);
    }

    @Override
    protected void assignActions() {
        // Slots in Shared and RBCsWidget are numbered from 1, so list row 0 is slot 1 and row 3 is
        // slot 4.
        listSlots.setOnItemClickListener((parent, view, position, id) -> chooseApp(position + 1));
    }

    @Override
    protected void setContext() {
        context = WidgetActivity.this;
    }

    private void showSlots() {
        ArrayList<ResolveInfo> slots = new ArrayList<>();
        // getApp returns null both for a slot never set and for one whose saved app is no longer
        // installed; either case becomes an empty row.
        for (int slot = 1; slot <= 4; slot++)
            slots.add(RBCsWidget.getApp(context, slot));
        listSlots.setAdapter(new AdapterApps(slots));
    }

    private void chooseApp(final int slot) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.widget_choose_app)
                .setAdapter(new AdapterApps(listApps), (dialog, which) -> {
                    // which indexes the same sorted listApps that the dialog's adapter shows, so
                    // the tapped row and the saved package always match.
                    Shared.saveAppWidget(context, listApps.get(which).activityInfo.packageName, slot);
                    showSlots();
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    // All placed instances of the widget get the same views, built again from the
                    // newly saved slots.
                    manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, RBCsWidget.class)),
                            RBCsWidget.getRemoteViews(context));
                })
                .show();
    }

    /**
     * Rows of app icon and name; a null entry is an empty slot.
     */
    private class AdapterApps extends ArrayAdapter<ResolveInfo> {

        AdapterApps(List<ResolveInfo> apps) {
            super(context, R.layout.design_widget_app, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.design_widget_app, parent, false);
            ImageView iconApp = row.findViewById(R.id.iconApp);
            CustomTextView nameApp = row.findViewById(R.id.nameApp);
            ResolveInfo app = getItem(position);
            // A null item is an empty slot: it shows the add icon and the choose prompt in place
            // of an app.
            if (app == null) {
                iconApp.setImageResource(android.R.drawable.ic_input_add);
                nameApp.setText(R.string.widget_choose_app);
            } else {
                iconApp.setImageDrawable(app.loadIcon(getPackageManager()));
                nameApp.setText(app.loadLabel(getPackageManager()));
            }
            return row;
        }
    }
}
