/*
 * Checks that choosing an app for a widget slot in WidgetActivity stores it, shows it in that slot
 * of a placed RBCsWidget and makes that slot launch it. A widget is created through the shadow
 * AppWidgetManager, and this app is chosen for list row 1 through the app chooser dialog. The
 * widget's views are then read and clicked.
 */
package com.melmelio.team.app.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelio.team.app.it.utility.Shared;
import com.melmelio.team.app.it.widget.view.RBCsWidget;
import com.melmelio.team.app.it.widget.view.WidgetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class WidgetTest extends AppTestBase {

    @Test
    public void appChosenInWidgetActivityIsShownAndStartedByTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(RBCsWidget.class, R.layout.rbcs_widget);
        WidgetActivity activity = Robolectric.buildActivity(WidgetActivity.class).setup().get();
        ListView slots = activity.findViewById(R.id.listSlots);
        assertEquals(4, slots.getAdapter().getCount());

        // List position 1 is stored by Shared under number 2 and position 0 under 1, as the checks
        // below show: list rows count from 0, stored slots from 1.
        slots.performItemClick(null, 1, 1);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        Adapter apps = dialog.getAdapter();
        // The chooser lists resolved activities; the entry from this app's own package is picked.
        for (int i = 0; i < apps.getCount(); i++)
            if (((ResolveInfo) apps.getItem(i)).activityInfo.packageName.equals(app.getPackageName()))
                dialog.clickOnItem(i);
        assertEquals(app.getPackageName(), Shared.loadAppWidget(app, 2));
        assertNull(Shared.loadAppWidget(app, 1));
        assertEquals(app.getPackageName(), ((ResolveInfo) slots.getAdapter().getItem(1)).activityInfo.packageName);

        View widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals(app.getString(R.string.app_name), ((TextView) widget.findViewById(R.id.nameApp2)).getText().toString());
        // Slot 1 has no app, so its name is empty and tapping it opens WidgetActivity to choose
        // one, while slot 2 launches the app's launcher activity, WelcomeActivity.
        assertEquals("", ((TextView) widget.findViewById(R.id.nameApp1)).getText().toString());
        widget.findViewById(R.id.app2).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        widget.findViewById(R.id.app1).performClick();
        assertEquals(WidgetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
