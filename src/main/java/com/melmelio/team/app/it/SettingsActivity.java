package com.melmelio.team.app.it;

import android.os.Bundle;

import com.melmelio.team.app.it.fragment.settings.SettingsFragment;
import com.melmelio.team.app.it.master.MasterActivity;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.Shared;

/**
 * Hosts SettingsFragment, a framework PreferenceFragment, so it goes through getFragmentManager.
 */
public class SettingsActivity extends MasterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SettingsFragment restarts this activity after a language change, so the saved language
        // is applied before the layout as in MainActivity.
        MethodApp.setLocale(Shared.getLanguage(this), this);
        // The layout must be set before super.onCreate, which runs setContext, findViewsById and
        // assignActions.
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        // This needs a toolbar with id toolbar in the layout just set.
        setupToolbar(getString(R.string.menu_settings));
        // When the activity is recreated, the fragment manager restores the existing
        // SettingsFragment, so a new one is added only on first creation.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(R.id.settingsContent, new SettingsFragment()).commit();
    }

    @Override
    protected void findViewsById() {

    }

    @Override
    protected void assignActions() {

    }

    @Override
    protected void setContext() {
        context = SettingsActivity.this;
    }
}
