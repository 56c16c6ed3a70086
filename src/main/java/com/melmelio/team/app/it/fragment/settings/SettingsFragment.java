/*
 * Settings screen built from a preference XML whose keyed items are bound to handlers in onCreate.
 * Language and theme changes are saved through Shared, set DataManger.isLanguishChanged and
 * relaunch the hosting activity from its own intent. The PDF switch only stores its value. Other
 * items open the college/year flow, the card dialog, the widget activity, or a widget-pin request
 * that falls back to an instruction dialog below Android O. ChangeTheme is a dialog route that
 * saves the theme and then offers to restart the whole app from its launch intent.
 */
package com.melmelio.team.app.it.fragment.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.dialog.DialogSetCard;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.Shared;
import com.melmelio.team.app.it.widget.view.RBCsWidget;
import com.melmelio.team.app.it.widget.view.WidgetActivity;

import customView.CustomButton;

public class SettingsFragment extends PreferenceFragment {

    /**
     * The hosting activity, captured in onCreate and used later by every handler.
     */
    Context context;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be loaded before any findPreference call, because findPreference
        // returns null for a key that isn't present and the chained calls would then throw.
        addPreferencesFromResource(R.xml.preferences_setting);
        context = getActivity();

        // Returning false reports the click as unhandled, so the preference's default click
        // handling still runs.
        findPreference("Change_language").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ChangeLanguage(context);
                return false;
            }
        });
        SwitchPreference themeSwitch = (SwitchPreference) findPreference("Change_theme");
        // Any nonzero stored theme counts as on; for example, stored 1 shows checked and stored 0
        // shows unchecked.
        themeSwitch.setChecked(Shared.getTheme(context) != 0);
        themeSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the switch's new Boolean state; true stores theme 1 and false stores
                // 0.
                if ((boolean) newValue)
                    Shared.setTheme(context, 1);
                else
                    Shared.setTheme(context, 0);
                // The shared flag is set before the restart, so it is already true when the
                // relaunched activity is created.
                DataManger.isLanguishChanged = true;
                restartActivity();
                // Returning true lets the switch keep and persist its new state.
                return true;
            }
        });

        SwitchPreference openPDFExternallyApp = (SwitchPreference) findPreference("Open_PDF_externally");
        openPDFExternallyApp.setChecked(Shared.isOpenPDFExternallyApp(context));
        openPDFExternallyApp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only stores the choice; no restart follows.
                Shared.openPDFExternallyApp(context, (boolean) newValue);
                return true;
            }
        });

        findPreference("Change_Univ_College_Year").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A null second argument is passed through unchanged to MethodApp.
                MethodApp.setUniv_College_Year(getActivity(), null);
                return false;
            }
        });

        findPreference("Card").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialogChangeCard(context);
                return false;
            }
        });


        findPreference("addWidget").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                ComponentName componentName = new ComponentName(context, RBCsWidget.class);

                // AppWidgetManager's pin request exists only from API 26 (O); older versions get a
                // dialog with manual steps instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppWidgetManager myAppWidgetManager = AppWidgetManager.getInstance(context);

                    // If the launcher does not support pinning, nothing happens on this path.
                    if (myAppWidgetManager.isRequestPinAppWidgetSupported()) {
                        // No configuration extras and no success callback are given.
                        myAppWidgetManager.requestPinAppWidget(componentName, null, null);
                    }
                } else {
                    showDialogHowToAddWidget(context);
                }
                return false;
            }
        });

        findPreference("changeApplicationsWidget").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(context, WidgetActivity.class);
                startActivity(intent);

                return false;
            }
        });


    }


    private void showDialogChangeCard(Context context) {
        new DialogSetCard().makeDialogSetCards(context);
    }

    /**
     * show Dialog To change Language
     *
     * @param context the context
     */
    public void ChangeLanguage(final Context context) {
        // The preselected row is 0 when the stored language is "ar" and 1 otherwise, matching the
        // order of the languages array; for example, stored "en" gives 1.
        int i = 0;
        if (!Shared.getLanguage(context).equals("ar"))
            i = 1;

        final CharSequence[] languages = {" عربي ", " English "};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_the_language);
        builder.setSingleChoiceItems(languages, i, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row: 0 saves and applies "ar", and 1 saves and applies "en".
                // Both restart the activity, even if the already selected row is tapped again.
                switch (which) {
                    case 0:
                        Shared.setLanguage(context, "ar");
                        MethodApp.setLocale("ar", context);
                        DataManger.isLanguishChanged = true;
                        restartActivity();
                        break;
                    case 1:
                        Shared.setLanguage(context, "en");
                        MethodApp.setLocale("en", context);
                        DataManger.isLanguishChanged = true;
                        restartActivity();
                        break;
                }
                // Dismissed after the restart call, since the dialog belongs to the activity being
                // finished.
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();


    }


    public void ChangeTheme(final Context context) {
        int i = 0;
        // Same mapping as the theme switch: any nonzero stored theme preselects row 1.
        if (Shared.getTheme(context) != 0)
            i = 1;

        final CharSequence[] themes = {" الافتراضي ", " الليلي "};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("اختيار الثيم");
        builder.setSingleChoiceItems(themes, i, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Shared.setTheme(context, 0);
                        break;
                    case 1:
                        Shared.setTheme(context, 1);
                        break;
                }
                dialog.dismiss();
                // Only the value is saved here; restarting is left to the user's answer in the
                // next dialog.
                showDialogRestartApp(context);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void restartActivity() {
        // The activity's own intent is read before finish() so the same screen, with the same
        // extras, is created anew.
        Intent i = getActivity().getIntent();
        getActivity().finish();
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // android.R.id.list is the ListView a PreferenceFragment shows; its padding and
            // dividers are removed on each resume, and the null check covers times when no view
            // exists.
            ListView listView = view.findViewById(android.R.id.list);
            listView.setPadding(0, 0, 0, 0);
            listView.setDivider(null);
        }
    }


    /**
     * Dialog that shows the user how to add the widget to the home screen
     *
     * @param context the context
     */
    private void showDialogHowToAddWidget(Context context) {
        final Dialog dialog = new Dialog(context);
        // A window feature must be requested before setContentView, so this order is required.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Width fills the screen, and height wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.design_dialog_how_to_add_widget);
        dialog.setCancelable(true);

        CustomButton buttonDone = dialog.findViewById(R.id.buttonDone);
        ImageView img_how_add_widget = dialog.findViewById(R.id.img_how_add_widget);

        // The placeholder shows while the image loads, and the error drawable replaces it if
        // loading fails.
        RequestOptions options = new RequestOptions().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.loading_img_msg)
                .error(R.drawable.img_empty_img);

        Glide.with(context)
                .asBitmap()
                .apply(options)
                .load(R.drawable.img_how_add_widget)
                .into(img_how_add_widget);

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Dialog That Show After setting Night Theme To warning the user to Restart the Application
     * @param context the context
     */
    private void showDialogRestartApp(Context context) {
        // Declining keeps the saved theme value without restarting anything.
        new AlertDialog.Builder(context).setTitle(R.string.warning)
                .setMessage("سيتم تطبيق المظهر الليلي بعد إعادة تشغيل التطبيق، هل تريد إعادة تشغيل التطبيق الآن؟")
                .setPositiveButton(R.string.restart_now, (dialog, which) -> restartApp())
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Method to Restart the Application
     */
    private void restartApp() {
        // The restart needs a live activity for its package manager and for finish(), so it is
        // skipped when detached.
        if (getActivity() == null)
            return;

        // Create intent to open application and close all other
        Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        // CLEAR_TOP with NEW_TASK starts the launch activity on top of a cleared stack, and the
        // current activity is then finished explicitly.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Start
        startActivity(mStartActivity);

        // Finish current activity to be sure
        getActivity().finish();
    }
}
