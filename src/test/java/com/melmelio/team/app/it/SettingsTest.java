/*
 * Drives the settings screen by tapping preference rows, then checks what each choice stores in
 * Shared and which dialog or activity it opens. It also checks how a theme and language change
 * reaches MainActivity. MainActivity is created and stopped first so that its later restart can be
 * observed: it finishes and starts a fresh copy with the English locale and the night primary
 * colour.
 */
package com.melmelio.team.app.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.ListView;

import com.melmelio.team.app.it.utility.Shared;
import com.melmelio.team.app.it.widget.view.RBCsWidget;
import com.melmelio.team.app.it.widget.view.WidgetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

    /**
     * Taps a preference the way a user does, through the ListView row holding the preference with
     * this key; rows are compared by identity, and if no row holds it nothing is clicked.
     */
    private static void click(PreferenceFragment settings, String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == settings.findPreference(key))
                list.performItemClick(null, i, i);
    }

    @Test
    public void settingsSaveChoicesAndLanguageAndThemeApplyOnRestart() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // The main activity is left stopped in the background while settings are open, so its
        // restart later shows how it reacts to the changed settings.
        mainController.pause().stop();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settingsContent);

        click(settings, "Open_PDF_externally");
        assertTrue(Shared.isOpenPDFExternallyApp(activity));
        click(settings, "Card");
        // Card and Change_Univ_College_Year each open a custom dialog, recognised by a view from
        // its layout.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.setCardOne));
        click(settings, "Change_Univ_College_Year");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.spinnerSelect));
        AppWidgetManager widgets = AppWidgetManager.getInstance(activity);
        // Pinning is switched on in the shadow so that the addWidget tap can request a widget;
        // exactly one RBCsWidget id must then exist.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        click(settings, "addWidget");
        assertEquals(1, widgets.getAppWidgetIds(new ComponentName(activity, RBCsWidget.class)).length);
        click(settings, "changeApplicationsWidget");
        assertEquals(WidgetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(settings, "Change_theme");
        // One tap of Change_theme stores theme 1; the last check of the test expects the night
        // primary colour from it.
        assertEquals(1, Shared.getTheme(activity));
        click(settings, "Change_language");
        // Item 1 of the language list stores "en", and the settings activity then finishes and
        // starts itself again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("en", Shared.getLanguage(activity));
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Restarting the old MainActivity makes it finish and start a new one; that intent is
        // built into the activity whose locale and theme are checked.
        MainActivity old = mainController.restart().resume().get();
        assertTrue(old.isFinishing());
        Intent again = shadowOf(old).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertFalse(main.isFinishing());
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimaryNight), primary.data);
    }
}
