/*
 * Runs the app's main screen: a navigation drawer whose menu swaps content fragments into one
 * container or opens outside actions, and whose header shows lecture counts and a cover image
 * fetched for the profile's university, college and year. On creation it applies the stored
 * language, initialises profile and data helpers, creates the lecture folder, wires the header and
 * shows the home fragment. Each resume reruns a silent update check, and its result is saved in
 * shared preferences so that a failed request can still show a pending update or a saved server
 * message. Both network calls are kept in fields, cancelled on destroy, and their failure
 * callbacks ignore cancelled calls.
 */
package com.melmelio.team.app.it;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.gson.Gson;
import com.melmelio.team.app.it.fragment.HomePageFragment;
import com.melmelio.team.app.it.fragment.LectureFragment;
import com.melmelio.team.app.it.fragment.ListProjectsFragment;
import com.melmelio.team.app.it.fragment.QuickAccessFragment;
import com.melmelio.team.app.it.fragment.ResentLectureFragment;
import com.melmelio.team.app.it.master.MasterActivity;
import com.melmelio.team.app.it.model.CountLectureApi;
import com.melmelio.team.app.it.model.updateApp.DescriptionMessage;
import com.melmelio.team.app.it.model.updateApp.DescriptionUpdate;
import com.melmelio.team.app.it.model.updateApp.PostUpdateApp;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.MyProfile;
import com.melmelio.team.app.it.utility.RestConstants;
import com.melmelio.team.app.it.utility.Shared;

import customView.CustomCheckBox;
import customView.CustomTextView;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends MasterActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Glide options for the drawer header image: crop to fill, show the loading drawable while
     * fetching and the default header drawable if the load fails.
     */
    private RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.loading_img_msg)
            .error(R.drawable.img_header);

    /**
     * Window in milliseconds within which a second back press, with the drawer open, exits the
     * app.
     */
    private final static int TIME_INTERVAL = 2000;

    NavigationView navigationView;
    ImageView imgHeader;
    ImageView refreshCountLecture;

    /**
     * Shown in the header when the profile lacks a university, college or year, so the counts
     * below would have no scope.
     */
    LinearLayout LayoutNoUnivForCountLecture;
    Button insertUnivForCountLecture;

    TextView lecturesMonth;
    TextView lecturesWeek;
    TextView lecturesDay;

    /**
     * Time in epoch milliseconds of the last back press that showed the exit hint; zero until the
     * first one.
     */
    private long mBackPressed;

    /**
     * Only the newest request is kept here, because a refresh overwrites it; cancelRequest cancels
     * whatever is stored at destroy time.
     */
    Call<CountLectureApi> connectionGetLecturesCount;
    Call<PostUpdateApp> connectionCheckForUpdate;

    /**
     * Guards against stacking a second update dialog; set only after show() succeeds and cleared
     * when the update button is pressed.
     */
    boolean isShowDialogUpdate;
    /**
     * Set once the server message dialog has been shown, so later update checks in this activity
     * do not show it again.
     */
    boolean isShowDialogMessageNorman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before the layout is inflated so that string resources in the
        // layout resolve in the chosen language.
        MethodApp.setLocale(Shared.getLanguage(this), this);
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        MyProfile.initializeData(context);
        // Both calls run before initNavHeader, which reads the MyProfile fields and uses
        // DataManger.apiRBCs to build its request.
        DataManger.initFetch2(context);
        createMainPath();
        initNavHeader();
        // Passing false means the home fragment is not replaced if it is already shown in the
        // container.
        displayFragment(new HomePageFragment(), MainActivity.this, false);
    }

    @Override
    protected void findViewsById() {
        // navigationView is assigned only here, and initNavHeader dereferences it, so this must
        // run before onCreate reaches initNavHeader.
        navigationView = findViewById(R.id.nav_view);
    }

    @Override
    protected void assignActions() {

    }

    @Override
    protected void setContext() {
        // Sets the inherited context field that the network callbacks and dialogs later use.
        context = MainActivity.this;
    }

    @Override
    public void onBackPressed() {
        // Back first opens the drawer; only with the drawer already open does it count toward
        // exiting. For example, with a hint shown at 10000 ms, a press at 11500 ms gives 10000 +
        // 2000 > 11500 and exits, while a press at 12500 ms shows the hint again and resets the
        // time.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.openDrawer(GravityCompat.START);
        } else {
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                super.onBackPressed();
                // finishAffinity closes every activity of this task, not only this one.
                closeNow();
            } else {
                Toast.makeText(getBaseContext(), R.string.please_press_back_again_to_exit, Toast.LENGTH_SHORT).show();
                mBackPressed = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A changed language or theme is applied by recreating the activity; the check still runs
        // afterwards on this instance.
        if (DataManger.isLanguishChanged || DataManger.isThemeChanged) {
            restartActivity();
        }
        // Silent check: no loading dialog and no "latest version" toast, but a pending update or
        // server message may still appear.
        checkForUpdate(context, false);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy lets the failure callbacks see isCanceled() and skip
        // touching views of a dead activity.
        cancelRequest();
        super.onDestroy();
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Content entries go through displayFragment, so picking the entry already shown does
        // nothing; the other entries start outside actions and leave the current fragment in
        // place.
        if (id == R.id.HomePage) {
            displayFragment(new HomePageFragment(), MainActivity.this, false);
        } else if (id == R.id.Lectures) {
            displayFragment(new LectureFragment(), MainActivity.this, false);
        } else if (id == R.id.QuickAccess) {
            displayFragment(new QuickAccessFragment(), MainActivity.this, false);
        } else if (id == R.id.RecentLectures) {
            displayFragment(new ResentLectureFragment(), MainActivity.this, false);
        } else if (id == R.id.TeamActivities) {
            displayFragment(new ListProjectsFragment(), MainActivity.this, false);
        } else if (id == R.id.facebook) {
            openFacebookPage();
        } else if (id == R.id.instagram) {
            openInstagramPage();
        } else if (id == R.id.youtube) {
            openYouTube();
        } else if (id == R.id.webSite) {
            openWebSite();
        } else if (id == R.id.share) {
            shareApplication();
        } else if (id == R.id.report) {
            report();
        } else if (id == R.id.checkUpdate) {
            checkForUpdate(context, true);
        } else if (id == R.id.about) {
            startActivity(new Intent(context, AboutActivity.class));
        }
        // The drawer closes after every selection, including the outside actions.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each fragment is tagged with its class string, e.g. "class
     * com.melmelio.team.app.it.fragment.HomePageFragment", and the container is replaced only when
     * it is empty, ForceShow is true, or the shown fragment's tag differs. The activity argument
     * is not used here.
     */
    public void displayFragment(Fragment fragment, Activity activity, boolean ForceShow) {
        Fragment fragmentShowing = getSupportFragmentManager().findFragmentById(R.id.fragmentMain);

        if (fragmentShowing == null || ForceShow
                || !fragment.getClass().toString().equals(fragmentShowing.getTag())) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentMain, fragment, fragment.getClass().toString());
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on the class-string tag that displayFragment assigns; results are forwarded only
        // to the home fragment and are dropped if it is not in the fragment manager.
        String tag = HomePageFragment.class.toString();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    // Button handler: show the projects list
    public void moreProject(View view) {
        displayFragment(new ListProjectsFragment(), MainActivity.this, false);
        // Keeps the drawer's highlighted item in step with the fragment shown from a button rather
        // than from the menu.
        navigationView.setCheckedItem(R.id.TeamActivities);
    }

    private void createMainPath() {
        // mkdirs also creates missing parent folders; its boolean result is ignored, so an
        // existing folder or a failure is silent.
        new File(RestConstants.ROOT_PATH + "/StudyApp/Lecture").mkdirs();
    }

    private void initNavHeader() {
        navigationView.setNavigationItemSelectedListener(this);
        // Null tint list keeps the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        imgHeader = navigationView.getHeaderView(0).findViewById(R.id.imgHeader);
        refreshCountLecture = navigationView.getHeaderView(0).findViewById(R.id.refreshCountLecture);
        lecturesMonth = navigationView.getHeaderView(0).findViewById(R.id.lecturesMonth);
        lecturesWeek = navigationView.getHeaderView(0).findViewById(R.id.lecturesWeek);
        lecturesDay = navigationView.getHeaderView(0).findViewById(R.id.lecturesDay);
        insertUnivForCountLecture = navigationView.getHeaderView(0).findViewById(R.id.insertUnivForCountLecture);
        LayoutNoUnivForCountLecture = navigationView.getHeaderView(0).findViewById(R.id.LayoutNoUnivForCountLecture);

        // The request is started before the visibility check, so it is sent even when the profile
        // fields are null.
        getContentNumberOfLectureAndImageHeader();

        // Any single missing field among university, college and year shows the prompt layout.
        if (MyProfile.univ == null || MyProfile.college == null || MyProfile.year == null)
            LayoutNoUnivForCountLecture.setVisibility(View.VISIBLE);
        else
            LayoutNoUnivForCountLecture.setVisibility(View.GONE);

        insertUnivForCountLecture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is passed along with the activity; what the helper does with it is up
                // to MethodApp.
                MethodApp.setUniv_College_Year(MainActivity.this, insertUnivForCountLecture);
            }
        });

        refreshCountLecture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh reruns the whole header setup: it re-finds the views, re-registers these
                // listeners, sends a new statistics request and re-evaluates the prompt
                // visibility.
                initNavHeader();
            }
        });
    }

    private void getContentNumberOfLectureAndImageHeader() {
        // The last argument comes from MethodApp.getRandom on every call, so each request carries
        // a fresh value alongside the action name and profile fields.
        connectionGetLecturesCount = DataManger.apiRBCs.getLecturesCount(
                "api_get_lectures_statistics",
                MyProfile.univ,
                MyProfile.college,
                MyProfile.year,
                MethodApp.getRandom());

        connectionGetLecturesCount.enqueue(new Callback<CountLectureApi>() {
            @Override
            public void onResponse(Call<CountLectureApi> call, Response<CountLectureApi> response) {
                if (response.isSuccessful()) {
                    CountLectureApi details = response.body();
                    // The cover image is loaded whenever the response succeeds, even if the
                    // statistics list is empty.
                    Glide.with(context).asBitmap().apply(options).load(details.getMenu_cover()).into(imgHeader);

                    // Only the first list entry is used; with a null or empty list the three
                    // counters keep their previous text.
                    if (details.getList() != null && !details.getList().isEmpty()) {
                        lecturesDay.setText(details.getList().get(0).getLast_day());
                        lecturesWeek.setText(details.getList().get(0).getLast_week());
                        lecturesMonth.setText(details.getList().get(0).getLast_month());
                    }
                } else {
                    // A non-successful HTTP status reuses the failure path with a null throwable,
                    // so it too falls back to the default header image.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<CountLectureApi> call, Throwable t) {
                // A cancelled call, such as one cancelled in onDestroy, returns here without
                // touching Glide or the views.
                if (call == null || call.isCanceled())
                    return;

                Glide.with(context).asBitmap().apply(options).load(R.drawable.img_header).into(imgHeader);
            }
        });
    }

    private void openWebSite() {
        // Opens the site through whichever app handles the view intent; nothing catches the case
        // where no app does.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studyapp.example")));
    }

    private void openFacebookPage() {
        // The new-task flag is added here and in openYouTube but not for the other view intents.
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String facebookUrl = getFacebookPageURL(this);
        facebookIntent.setData(Uri.parse(facebookUrl));
        startActivity(facebookIntent);
    }

    /**
     * Returns one of three URIs: the web URL when the Facebook app is missing or disabled, a
     * facewebmodal link wrapping the web URL for app versions at or above the fixed version code,
     * or a page-id link for older versions.
     */
    private String getFacebookPageURL(Context context) {
        final String facebookUrl = "http://www.facebook.com/example.page";
        final String facebookPageID = "000000000000000";
        PackageManager packageManager = context.getPackageManager();
        try {
            // Facebook app disabled: use the web URL
            if (!getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled)
                return facebookUrl;
            //we found the Facebook app, next get its version.
            if (packageManager.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850)
                return "fb://facewebmodal/f?href=" + facebookUrl;
            else
                return "fb://page/" + facebookPageID;
        } catch (PackageManager.NameNotFoundException e) {
            // Facebook app not installed: use the web URL
            return facebookUrl;
        }
    }

    private void openInstagramPage() {
        // The "_u/" path form is sent to the Instagram app package; the plain profile URL is the
        // fallback.
        final String likeUrl = "http://instagram.com/_u/";
        final String url = "example.page";
        Uri uri = Uri.parse(likeUrl + url);
        Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to this package makes startActivity throw
        // ActivityNotFoundException when the app is missing, which triggers the web fallback.
        likeIntent.setPackage("com.instagram.android");
        try {
            startActivity(likeIntent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + url)));
        }
    }

    private void openYouTube() {
        // The YouTube channel opens in whatever app handles the link, with no fallback if none
        // does.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/ExampleChannel"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds plain text as the first share string, a blank line, the second share string, a blank
     * line and a store link ending in this app's package name; any exception, such as no share
     * target, is swallowed.
     */
    public void shareApplication() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "StudyApp App");
            String linkMsg = getResources().getString(R.string.msg_share);
            String linkMsg2 = "\n\n" + getResources().getString(R.string.msg_share2);
            shareIntent.putExtra(Intent.EXTRA_TEXT, linkMsg + linkMsg2 + "\n\nhttp://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.choose_one)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a report form that the back key cannot dismiss; only the close icon or the send button
     * closes it.
     */
    public void report() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.design_dialog_report);
        final EditText ET_ReportChoseCollege = dialog.findViewById(R.id.ET_ReportChoseCollege);
        final EditText ET_ReportChoseAPI = dialog.findViewById(R.id.ET_ReportChoseAPI);
        final EditText ET_ReportMassage = dialog.findViewById(R.id.ET_ReportMassage);
        TextView email = dialog.findViewById(R.id.email);
        // The shown address is the same one passed to sendEmail below.
        email.setText("support@studyapp.example");
        ImageView closeDialog = dialog.findViewById(R.id.closeDialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        Button BTN_ReportSend = dialog.findViewById(R.id.BTN_ReportSend);
        BTN_ReportSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second field is suffixed with the device SDK level, so a user entry "X"
                // becomes "X - API: 28" on an SDK 28 device.
                sendEmail(MainActivity.this, "support@studyapp.example", ET_ReportChoseCollege.getText().toString(), ET_ReportChoseAPI.getText().toString() + " - API: " + Build.VERSION.SDK_INT, ET_ReportMassage.getText().toString());
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The mailto data with ACTION_SENDTO limits handlers to email apps; the body joins the three
     * parts with newlines in the order college, API, message.
     */
    public void sendEmail(Context context, String email, String univCollege, String API, String Massage) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report problem APP");
        emailIntent.putExtra(Intent.EXTRA_TEXT, univCollege + "\n" + API + "\n" + Massage);

        try {
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            // Reached only when the chooser itself cannot be started.
            Toast.makeText(context, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isClick separates a menu-driven check, which shows a loading dialog and a "latest version"
     * toast, from the silent check run on every resume.
     */
    public void checkForUpdate(final Context context, final boolean isClick) {
        if (isClick)
            showDialogLoading();

        connectionCheckForUpdate = DataManger.apiRBCs.checkForUpdate("api_get_app_details", MethodApp.getRandom());

        connectionCheckForUpdate.enqueue(new Callback<PostUpdateApp>() {
            @Override
            public void onResponse(Call<PostUpdateApp> call, Response<PostUpdateApp> response) {
                if (response.isSuccessful()) {
                    if (isClick)
                        stopDialogLoading();

                    PostUpdateApp details = response.body();

                    // A server message flag of 1 saves the whole response as JSON, so the failure
                    // path can rebuild it later; any other value clears the stored show flag.
                    if (details.getShowMessage() == 1) {
                        Shared.saveContentMessageNorman(context, new Gson().toJson(details));
                        showDialogMessageNorman(context, details);
                    } else {
                        Shared.shouldShowMessageNorman(context, false);
                    }

                    // For example, a server version of 15 against an installed 14 marks an update
                    // as pending and stores 14 as the version that saw it, which
                    // showDialogMassageUpdate later compares against.
                    int versionCode = getVersionCode(context);
                    if (details.getVersion() > versionCode) {
                        Shared.shouldUpdate(context, true);
                        Shared.lastVersionRun(context, versionCode);
                        Shared.content_update(context, details.getDescription());

                        // The raw description string is stored and then parsed by the dialog as
                        // DescriptionUpdate JSON.
                        showDialogMassageUpdate(context, details.getDescription());
                    } else {
                        Shared.shouldUpdate(context, false);

                        if (isClick)
                            Toast.makeText(context, R.string.You_are_on_the_latest_version_already, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-successful HTTP status reuses the failure path, so the cached state
                    // decides what is shown.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<PostUpdateApp> call, Throwable t) {
                if (call == null || call.isCanceled())
                    return;

                if (isClick)
                    stopDialogLoading();

                // Offline fallback uses only saved state: a pending update takes priority over a
                // saved server message, and at most one of them is shown.
                if (Shared.isShouldUpdate(context))
                    showDialogMassageUpdate(context, Shared.loadContent_update(context));
                else if (Shared.isShouldShowMessageNorman(context))
                    showDialogMessageNorman(context, new Gson().fromJson(Shared.loadContentMessageNorman(context), PostUpdateApp.class));
            }
        });
    }

    /**
     * Falls back to 0 if the package cannot be found, so any positive server version then counts
     * as newer.
     */
    public int getVersionCode(Context cx) {
        try {
            return cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) { }
        return 0;
    }

    public void showDialogMassageUpdate(Context context, String Description) {
        // Clears a stale pending update after the app has been upgraded: with 14 stored as the
        // last run version and 15 now installed, 14 < 15 clears the flag and returns without a
        // dialog.
        if (Shared.loadLastVersionRun(context) < getVersionCode(context)) {
            Shared.shouldUpdate(context, false);
            return;
        }

        if (isShowDialogUpdate)
            return;

        // The description is expected to be DescriptionUpdate JSON; getWhatsNew takes the activity
        // to pick the text it returns.
        DescriptionUpdate descriptionUpdate = new Gson().fromJson(Description, DescriptionUpdate.class);

        MaterialStyledDialog dialogMassage = new MaterialStyledDialog.Builder(this)
                .setTitle(getString(R.string.new_version_avalible))
                .setStyle(Style.HEADER_WITH_ICON)
                .setHeaderColor(R.color.colorAccent)
                .setIcon(R.drawable.rbcs_drop_white)
                .withIconAnimation(true)
                .withDarkerOverlay(false)
                .setDescription(descriptionUpdate.getWhatsNew(this))
                .withDialogAnimation(true)
                .setCancelable(false)
                .withDivider(true)
                .setPositiveText(R.string.update)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        isShowDialogUpdate = false;
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
                        startActivity(goToMarket);
                    }
                })
                .build();
        try {
            dialogMassage.show();
            // The guard is set only after show() returns, so if show throws, for example on a
            // finishing activity, a later check may try again.
            isShowDialogUpdate = true;
        } catch (Exception ignored) {
        }
    }

    private void showDialogMessageNorman(final Context context, final PostUpdateApp details) {
        if (isShowDialogMessageNorman)
            return;

        // The server's message field holds its own JSON object, parsed here into title,
        // description, image URL and message id.
        final DescriptionMessage des = new Gson().fromJson(details.getMessage(), DescriptionMessage.class);

        // Stops before building the dialog when the user earlier ticked "do not show again" for
        // this message id.
        if (Shared.isDoNotShowMessageAgain(context, des.getMessage_id()))
            return;

        final Dialog dialog = new Dialog(context);
        // The window is sized to fill the screen before the no-title feature and content view are
        // applied.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.design_dialog_message_norman);
        final ImageView imageMessage = dialog.findViewById(R.id.img_message);
        final CustomTextView titleView = dialog.findViewById(R.id.title);
        final CustomTextView descriptionView = dialog.findViewById(R.id.description);
        final CustomTextView okButton = dialog.findViewById(R.id.BTN_ok);
        final CustomCheckBox checkBoxNotShowMessageAgain = dialog.findViewById(R.id.checkBoxNotShowMessageAgain);
        titleView.setText(des.getTitle());
        descriptionView.setText(des.getDescription());
        okButton.setText(android.R.string.ok);

        // An empty image URL shows a local drawable with a small padding; otherwise the image
        // loads with its own options whose error drawable is the same local image.
        if (des.getURL_img().equals("")) {
            imageMessage.setPadding(8, 8, 8, 8);
            imageMessage.setImageResource(R.drawable.img_report);
        } else {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.loading_img_msg)
                    .error(R.drawable.img_report);

            Glide.with(context).asBitmap().apply(options).load(des.getURL_img()).into(imageMessage);
        }

        // A locked message hides the opt-out box, saves a flag so the offline path shows it again,
        // and cannot be dismissed except by the OK button, which then closes the app.
        if (details.getLocked() == 1) {
            checkBoxNotShowMessageAgain.setVisibility(View.GONE);
            Shared.shouldShowMessageNorman(context, true);
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isShowDialogUpdate = false;
                // The checkbox state is saved under the message id each time OK is pressed; a
                // locked message hides the box, so its saved value comes from the box as it
                // stands.
                Shared.saveDoNotShowMessageAgain(context, des.getMessage_id(), checkBoxNotShowMessageAgain.isChecked());
                dialog.cancel();

                if (details.getLocked() == 1)
                    closeNow();
            }
        });

        try {
            dialog.show();
            isShowDialogMessageNorman = true;
        } catch (Exception e) {
            // A failed show is logged and the guard stays false, so the message may be shown on a
            // later check.
            Log.e("getShowMessage", "Exception");
        }
    }

    private void closeNow() {
        finishAffinity();
    }

    private void cancelRequest() {
        if (connectionGetLecturesCount != null)
            connectionGetLecturesCount.cancel();
        if (connectionCheckForUpdate != null)
            connectionCheckForUpdate.cancel();
    }

    /**
     * Both change flags are cleared before relaunching, so the new instance's onResume does not
     * restart again; the same intent is reused, keeping its original extras.
     */
    public void restartActivity() {
        DataManger.isLanguishChanged = false;
        DataManger.isThemeChanged = false;
        Intent i = getIntent();
        finish();
        startActivity(i);
    }
}
