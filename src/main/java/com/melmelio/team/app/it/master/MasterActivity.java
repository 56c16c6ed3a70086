package com.melmelio.team.app.it.master;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.utility.Shared;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of every activity. Subclasses call setContentView before super.onCreate, which then runs
 * setContext, findViewsById and assignActions in that order.
 */
public abstract class MasterActivity extends AppCompatActivity {

    /**
     * This is set by each subclass in setContext. It is null until super.onCreate reaches that
     * call.
     */
    protected Context context;

    private MaterialDialog dialogLoading;

    protected abstract void setContext();

    protected abstract void findViewsById();

    protected abstract void assignActions();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets Calligraphy's default font (set up in App) reach the views of this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The system sets the manifest theme after attachBaseContext and before onCreate, so the stored
     * theme (0 light, 1 night) is put in its place here, before any layout is inflated. Any other
     * stored value keeps the given theme.
     */
    @Override
    public void setTheme(int resid) {
        switch (Shared.getTheme(this)) {
            case 0:
                resid = R.style.LightThemeNoActionBar;
                break;
            case 1:
                resid = R.style.NightThemeNoActionBar;
                break;
        }
        super.setTheme(resid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompat is set up first. findViewsById runs before assignActions because the listeners
        // attach to the views it finds.
        super.onCreate(savedInstanceState);
        setContext();
        findViewsById();
        assignActions();
    }

    /**
     * Makes the layout's toolbar the action bar with the given title and an up arrow that closes
     * the screen.
     */
    protected void setupToolbar(String title) {
        // This needs a view with id toolbar in the layout. Once setSupportActionBar has run,
        // getSupportActionBar returns that toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up arrow only closes this screen, so the user returns to whatever screen is
                // below it.
                finish();
            }
        });
    }

    // One loading dialog per activity; showing it again while it is up does nothing.
    public void showDialogLoading() {
        // The dialog is built with context, so setContext must have run. It is not cancelable, so
        // back cannot close it; only stopDialogLoading can.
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
        // This does nothing if the dialog was never built.
        if (dialogLoading != null)
            dialogLoading.dismiss();
    }

    public void showToastMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
