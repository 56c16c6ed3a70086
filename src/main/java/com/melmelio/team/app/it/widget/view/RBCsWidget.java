package com.melmelio.team.app.it.widget.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.utility.Shared;

/**
 * Home-screen widget with four app shortcuts; slot n shows the app whose package name is saved
 * by Shared.saveAppWidget under n.
 */
public class RBCsWidget extends AppWidgetProvider {

    /**
     * These arrays are parallel. Index i is slot i + 1 in Shared, so all three must keep the same
     * length and order.
     */
    private static final int[] SLOTS = {R.id.app1, R.id.app2, R.id.app3, R.id.app4};
    private static final int[] ICONS = {R.id.iconApp1, R.id.iconApp2, R.id.iconApp3, R.id.iconApp4};
    private static final int[] NAMES = {R.id.nameApp1, R.id.nameApp2, R.id.nameApp3, R.id.nameApp4};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every placed widget gets the same views, because the slots are stored once, not per
        // widget.
        appWidgetManager.updateAppWidget(appWidgetIds, getRemoteViews(context));
    }

    /**
     * A tap starts the slot's app; an empty slot, or one whose app is gone, opens WidgetActivity
     * to choose one.
     */
    public static RemoteViews getRemoteViews(Context context) {
        PackageManager packageManager = context.getPackageManager();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.rbcs_widget);
        for (int i = 0; i < SLOTS.length; i++) {
            ResolveInfo app = getApp(context, i + 1);
            Intent intent;
            if (app == null) {
                intent = new Intent(context, WidgetActivity.class);
                views.setImageViewResource(ICONS[i], android.R.drawable.ic_input_add);
                views.setTextViewText(NAMES[i], "");
            } else {
                views.setImageViewBitmap(ICONS[i], toBitmap(app.loadIcon(packageManager)));
                views.setTextViewText(NAMES[i], app.loadLabel(packageManager));
                intent = packageManager.getLaunchIntentForPackage(app.activityInfo.packageName);
            }
            // The request code i keeps the four PendingIntents apart. Without it, the
            // WidgetActivity intents are equal and FLAG_UPDATE_CURRENT would share one.
            views.setOnClickPendingIntent(SLOTS[i], PendingIntent.getActivity(context, i, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return views;
    }

    /**
     * The launcher activity of the app saved for the slot, null when none is saved or installed.
     */
    static ResolveInfo getApp(Context context, int slot) {
        String packageName = Shared.loadAppWidget(context, slot);
        // A saved package that is uninstalled, or that has no launcher activity, gives a null
        // intent and so an empty slot.
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent == null ? null : context.getPackageManager().resolveActivity(intent, 0);
    }

    // App icons need not be bitmaps (adaptive icons), and RemoteViews carries only bitmaps.
    private static Bitmap toBitmap(Drawable drawable) {
        // A drawable with no intrinsic size reports -1. The max keeps the bitmap at least 1 by 1,
        // since createBitmap rejects sizes of 0 or less.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable keeps its default empty bounds and draws nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
