package com.melmelio.team.app.it;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.gson.Gson;
import com.melmelio.team.app.it.master.MasterActivity;
import com.melmelio.team.app.it.model.updateApp.DescriptionMessage;
import com.melmelio.team.app.it.model.updateApp.DescriptionUpdate;
import com.melmelio.team.app.it.model.updateApp.PostUpdateApp;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.Shared;

import customView.CustomCheckBox;
import customView.CustomTextView;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutActivity extends MasterActivity
{


    CustomTextView textVersion, CheckForUpdate, viewProfileDeveloper, contactUs, emailContactUs, facebookPage, instagramPage, youtubeChanel, linkedinPage, rbcs_team_year;


    /**
     * Set true only after a dialog's show() returns without throwing. While it is true, the
     * matching show method returns at once, so repeated taps, or a response followed by a replay,
     * cannot stack dialogs.
     */
    boolean isShowDialogUpdate;
    boolean isShowDialogMessageNorman;
    /**
     * The in-flight update request, held so cancelRequest can cancel it when the activity is
     * destroyed; it is null until the first check starts.
     */
    Call<PostUpdateApp> connectionCheckForUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, and initData runs after it. initData writes
        // into views that findViewsById assigns, so those fields must be set first.
        setContentView(R.layout.activity_about);

        super.onCreate(savedInstanceState);

        // initData
        initData();

    }


    @Override
    protected void findViewsById() {

        textVersion = findViewById(R.id.textVersion);
        CheckForUpdate = findViewById(R.id.CheckForUpdate);
        viewProfileDeveloper = findViewById(R.id.viewProfileDeveloper);
        contactUs = findViewById(R.id.contactUs);
        emailContactUs = findViewById(R.id.emailContactUs);
        facebookPage = findViewById(R.id.facebookPage);
        instagramPage = findViewById(R.id.instagramPage);
        youtubeChanel = findViewById(R.id.youtubeChanel);
        linkedinPage = findViewById(R.id.linkedinPage);
        rbcs_team_year = findViewById(R.id.rbcs_team_year);

    }


    @Override
    protected void assignActions() {

        CheckForUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkForUpdate(context);
            }
        });

        viewProfileDeveloper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(context, DeveloperProfileActivity.class));
            }
        });

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendEmail();
            }
        });


        facebookPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookPage();
            }
        });

        instagramPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstagramPage();
            }
        });

        youtubeChanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openYouTube();
            }
        });

        linkedinPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkedin();
            }
        });



    }



    @Override
    protected void setContext() {

        context = this;
    }


    @Override
    protected void onDestroy() {

        // Cancelling the request sends the callback to onFailure with a cancelled call, which
        // returns early, so no dialog or toast is raised for a destroyed activity.
        cancelRequest();
        super.onDestroy();

    }


    private void initData() {

        emailContactUs.setText("contact@mail.example");
        textVersion.setText("3.5");
        // The string resource takes the current year as its format argument, so the year shown
        // follows the device clock.
        rbcs_team_year.setText(getString(R.string.rbcs_team_year, Calendar.getInstance().get(Calendar.YEAR)));

    }




    public void sendEmail() {
        // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme. If no app can
        // take it, startActivity throws and a toast is shown instead.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + "contact@mail.example"));
        try {
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }



    // Get the URL of the facebook page, for the facebook app when it is installed and enabled
    private String getFacebookPageURL(Context context) {
        final String FACEBOOK_URL = "http://www.facebook.com/sample.page";
        final String FACEBOOK_PAGE_ID = "100000000000001";
        PackageManager packageManager = context.getPackageManager();
        try {
            // An installed but disabled app gets the web URL, and a missing package throws
            // NameNotFoundException, which also ends at the web URL. Otherwise the installed
            // version code picks the form: at or above the threshold it is the facewebmodal link
            // wrapping the web URL, and below it is the page-id link.
            if (!getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                return FACEBOOK_URL; //normal web url
            }

            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;

            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    // open the facebook page, in the facebook app when possible
    private void openFacebookPage() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String facebookUrl = getFacebookPageURL(this);
        intent.setData(Uri.parse(facebookUrl));
        startActivity(intent);

    }


    private void openInstagramPage() {
        String url = "http://instagram.com/_u/" + "sample.page";
        Uri uri = Uri.parse(url);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the package lets the intent resolve only to the Instagram app. If that app is
        // absent, startActivity throws, and the catch opens the profile's web URL without the _u/
        // path segment.
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + "sample.page")));

        }
    }



    private void openYouTube() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/SampleChannel"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    private void openLinkedin() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("linkedin://company/[sample-company]"));


        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/sample-company/"));
        }

        startActivity(intent);

    }




    // ask the server for the latest app details
    public void checkForUpdate(final Context context) {
        // The loading dialog is shown before enqueueing. Every path except a cancelled call stops
        // it: onResponse on success, or onFailure otherwise.
        showDialogLoading();
        connectionCheckForUpdate = DataManger.apiRBCs.checkForUpdate("api_get_app_details", MethodApp.getRandom());
        connectionCheckForUpdate.enqueue(new Callback<PostUpdateApp>() {
            @Override
            public void onResponse(Call<PostUpdateApp> call, Response<PostUpdateApp> response) {

                if (response.isSuccessful()) {

                    stopDialogLoading();
                    PostUpdateApp body = response.body();


                    // A showMessage value of 1 saves the whole reply as JSON so onFailure can
                    // rebuild it later. Any other value clears the saved show flag, so later
                    // failures won't replay an old message.
                    if (body.getShowMessage() == 1) {
                        Shared.saveContentMessageNorman(context, new Gson().toJson(body));
                        showDialogMessageNorman(context, body);
                    } else {
                        Shared.shouldShowMessageNorman(context, false);
                    }


                    int versionCode = getVersionCode(context);

                    // Example: with an installed versionCode of 34 and a server version of 35, an
                    // update is marked pending, 34 is recorded as the last run version and the
                    // description is stored. With a server version of 34, the flag is cleared and
                    // a toast is shown. lastVersionRun is written before showDialogMassageUpdate,
                    // so that method's version check sees equal values and goes on to show the
                    // dialog.
                    if (body.getVersion() > versionCode) {
                        Shared.shouldUpdate(context, true);
                        Shared.lastVersionRun(context, versionCode);
                        Shared.content_update(context, body.getDescription());
                        showDialogMassageUpdate(context, body.getDescription());
                    } else {
                        Shared.shouldUpdate(context, false);
                        Toast.makeText(context, R.string.You_are_on_the_latest_version_already, Toast.LENGTH_SHORT).show();
                    }


                } else onFailure(call, null);


            }

            @Override
            public void onFailure(Call<PostUpdateApp> call, Throwable t) {

                // Non-successful responses arrive here with their real call, so only a null or
                // cancelled call skips the fallback.
                if (call == null || call.isCanceled())
                    return;

                stopDialogLoading();

                // The fallback replays saved state. A pending update takes priority over a saved
                // message, so at most one of the two dialogs opens per failure.
                if (Shared.isShouldUpdate(context)) {
                    showDialogMassageUpdate(context, Shared.loadContent_update(context));
                } else if (Shared.isShouldShowMessageNorman(context)) {
                    PostUpdateApp DetailsSaved = new Gson().fromJson(Shared.loadContentMessageNorman(context), PostUpdateApp.class);
                    showDialogMessageNorman(context, DetailsSaved);
                }

            }
        });
    }


    // return the version code of the installed app
    public int getVersionCode(Context context) {

        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package can't be found, in which case any server version above 0
            // counts as newer.
            return 0;
        }
    }


    // dialog telling the user a new version is available
    public void showDialogMassageUpdate(final Context context, String content) {

        // If the installed version is newer than the one recorded when the update was found, that
        // update has been installed, so the pending flag is cleared and no dialog appears.
        // Example: recorded 34, installed 35, so the flag is cleared and the method returns.
        if (Shared.loadLastVersionRun(context) < getVersionCode(context)) {
            Shared.shouldUpdate(context, false);
            return;
        }

        if (isShowDialogUpdate)
            return;

        // content is the description JSON, taken either from the live reply or from Shared; it is
        // parsed into DescriptionUpdate to build the dialog text.
        DescriptionUpdate details = new Gson().fromJson(content, DescriptionUpdate.class);
        MaterialStyledDialog dialogUpdate = new MaterialStyledDialog.Builder(AboutActivity.this)
                .setTitle(getString(R.string.new_version_avalible))
                .setStyle(Style.HEADER_WITH_ICON)
                .setHeaderColor(R.color.colorAccent)
                .setIcon(R.drawable.rbcs_drop_white)
                .withIconAnimation(true)
                .withDarkerOverlay(false)
                .setDescription(details.getWhatsNew(AboutActivity.this))
                .withDialogAnimation(true)
                .setCancelable(false)
                .withDivider(true)
                .setPositiveText(R.string.update).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        isShowDialogUpdate = false;

                        Uri uri = Uri.parse("market://details?id=" + AboutActivity.this.getApplicationContext().getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
                        startActivity(myAppLinkToMarket);
                    }
                })
                .build();


        // The flag is set only after show() returns, so a show that throws leaves it false and a
        // later call can try again.
        try {
            dialogUpdate.show();
            isShowDialogUpdate = true;
        } catch (Exception e) {

        }


    }




    //dialog_message_norman msg from Server
    private void showDialogMessageNorman(final Context context, final PostUpdateApp appDetails) {
        // This is the same single-open guard as the update dialog, using its own flag.
        if (isShowDialogMessageNorman)
            return;

        final DescriptionMessage descriptionMessage = new Gson().fromJson(appDetails.getMessage(), DescriptionMessage.class);

        // Hidden messages are tracked by message id, so a new message with a different id still
        // appears.
        if (Shared.isDoNotShowMessageAgain(context, descriptionMessage.getMessage_id()))
            return;


        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // The window fills the screen, and requestWindowFeature is called before setContentView,
        // the order Android requires for window features.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.design_dialog_message_norman);

        ImageView img_message = dialog.findViewById(R.id.img_message);
        CustomTextView title = dialog.findViewById(R.id.title);
        CustomTextView description = dialog.findViewById(R.id.description);
        CustomTextView BTN_ok = dialog.findViewById(R.id.BTN_ok);
        final CustomCheckBox checkBoxNotShowMessageAgain = dialog.findViewById(R.id.checkBoxNotShowMessageAgain);


        title.setText(descriptionMessage.getTitle());
        description.setText(descriptionMessage.getDescription());
        BTN_ok.setText(android.R.string.ok);


        // show image or set default image
        if (descriptionMessage.getURL_img().equals("")) {
            img_message.setPadding(8, 8, 8, 8);
            img_message.setImageResource(R.drawable.img_report);
        } else {
            RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.loading_img_msg).error(R.drawable.img_report);
            Glide.with(context).asBitmap().apply(options).load(descriptionMessage.getURL_img()).into(img_message);
        }


        // isLocked
        if (appDetails.getLocked() == 1) {
            checkBoxNotShowMessageAgain.setVisibility(View.GONE);
            Shared.shouldShowMessageNorman(context, true);
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }


        BTN_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowDialogUpdate = false;
                // The checkbox state is stored under the message id, so a later call for that id
                // returns early if the box was checked.
                Shared.saveDoNotShowMessageAgain(context, descriptionMessage.getMessage_id(), checkBoxNotShowMessageAgain.isChecked());
                dialog.cancel();

                if (appDetails.getLocked() == 1)
                    closeNow();
            }
        });


        try {
            dialog.show();
            isShowDialogMessageNorman = true;
        } catch (Exception e) {
            Log.e("getShowMessage", "Exception");
        }

    }


    // if you set locked in json
    private void closeNow() {
        // finishAffinity finishes this activity and the ones below it in the current task that
        // share its affinity.
        finishAffinity();
    }


    private void cancelRequest() {

        // The null check covers an activity destroyed before any update check was started.
        if (connectionCheckForUpdate != null)
            connectionCheckForUpdate.cancel();
    }

}
