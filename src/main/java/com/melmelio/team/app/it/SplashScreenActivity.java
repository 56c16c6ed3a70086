/*
 * Gates app start on storage read and write permission, then checks for old lecture data before
 * playing a logo GIF and moving on to MainActivity. Permission requests go through
 * SplashScreenActivityPermissionsDispatcher, which calls needPermission, onPermissionDenied or
 * onNeverAskAgain. Only needPermission continues, by hiding the retry button and calling
 * checkExistsOldData. Old data leads to a chain of non-cancelable dialogs offering copy, delete or
 * close, and copying runs on ThreadCopyOldData. Every path that continues ends in
 * startTimeSplashScreen, whose animation listener starts MainActivity and finishes this activity,
 * and the need-permission dialog is kept in a field so onResume can re-check grants after the user
 * returns from the settings screen.
 */
package com.melmelio.team.app.it;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.melmelio.team.app.it.master.MasterActivity;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.RestConstants;
import com.melmelio.team.app.it.utility.Shared;

import customView.CustomButton;
import customView.CustomTextView;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@RuntimePermissions
public class SplashScreenActivity extends MasterActivity {

    /**
     * Its drawable is cast to GifDrawable in startTimeSplashScreen, so the layout must give it a
     * GIF drawable before that method runs.
     */
    GifImageView gifImageViewSplash;
    boolean isOpen = true;
    /**
     * Shown by onPermissionDenied and hidden by needPermission; its click re-runs the permission
     * check.
     */
    CustomButton btn_needPermission;
    /**
     * Null until onNeverAskAgain first builds it; onResume and cancelDialog use it to detect and
     * close the settings prompt.
     */
    private Dialog dialogNeedPermission;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash_screen);
        super.onCreate(savedInstanceState);
        // Starts the gate at creation: with both permissions already granted this calls
        // needPermission at once, otherwise it asks the system and the answer comes back through
        // onRequestPermissionsResult.
        SplashScreenActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
    }

    @Override
    protected void findViewsById() {
        gifImageViewSplash = findViewById(R.id.gifImageViewSplash);
        btn_needPermission = findViewById(R.id.btn_needPermission);

    }

    @Override
    protected void assignActions() {
        btn_needPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashScreenActivityPermissionsDispatcher.needPermissionWithPermissionCheck(SplashScreenActivity.this);
            }
        });
    }

    @Override
    protected void setContext() {
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning while the need-permission dialog is still up, as after leaving the settings
        // screen it opened, triggers a re-check so a grant made there continues without another
        // tap.
        if (dialogNeedPermission != null && dialogNeedPermission.isShowing())
            checkGetPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resets the current GIF, swaps in the logo GIF for the saved theme and waits for it to finish
     * before leaving for MainActivity. Themes 0 and 1 choose a drawable; any other value keeps the
     * drawable already in the view, and the listener is then attached to that one.
     */
    private void startTimeSplashScreen() {
        ((GifDrawable) gifImageViewSplash.getDrawable()).reset();
        switch (Shared.getTheme(this)) {
            case 0:
                gifImageViewSplash.setImageResource(R.drawable.img_rbcs_logo_anime);
                break;
            case 1:
                gifImageViewSplash.setImageResource(R.drawable.img_rbcs_logo_anime_white);
                break;
        }
        ((GifDrawable) gifImageViewSplash.getDrawable()).addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                ((GifDrawable) gifImageViewSplash.getDrawable()).stop();
                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                // finishAfterTransition exists from Lollipop on; older versions just finish, so
                // the splash leaves the back stack either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            }

        });

    }


    /**
     * Treats any entry under RBCs/Lecture whose name is not numeric as old data; for example
     * entries 12 and 40 pass, while Lesson1 stops the loop and flags old data. A missing folder,
     * an empty one or a null listing all count as no old data and go straight to the splash.
     */
    private void checkExistsOldData() {
        boolean have_old_data = false;
        File root_files = new File(RestConstants.ROOT_PATH + "/RBCs/Lecture");
        if (root_files.exists()) {
            File[] files = root_files.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if (files != null)
                for (File f : files) {
                    if (!MethodApp.isNumeric(f.getName())) {
                        have_old_data = true;
                        break;
                    }
                }
        }
        if (have_old_data)
            showDialogAskCopyFile();
        else
            startTimeSplashScreen();
    }

    /**
     * Offers three choices that cannot be skipped, since the dialog is not cancelable: delete goes
     * to a confirmation, copy goes to the copy dialog with the file count of the lecture folder,
     * and close finishes the activity without reaching MainActivity.
     */
    private void showDialogAskCopyFile() {

        final Dialog dialogAskToCopyOldData = new Dialog(context);

        dialogAskToCopyOldData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAskToCopyOldData.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogAskToCopyOldData.setContentView(R.layout.design_dialog_ask_to_copy_old_data);
        dialogAskToCopyOldData.setCancelable(false);

        final CustomButton button_delete = dialogAskToCopyOldData.findViewById(R.id.buttonDeleteOldData);
        final CustomButton button_copy = dialogAskToCopyOldData.findViewById(R.id.buttonCopyOldData);
        final CustomButton button_close_app = dialogAskToCopyOldData.findViewById(R.id.buttonCloseApp);

        button_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAskToCopyOldData.cancel();
                showDialogAskDelete();
            }
        });

        button_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAskToCopyOldData.cancel();
                // The count is taken before copying starts and becomes the progress total shown in
                // the copy dialog.
                showDialogCopyFile(MethodApp.getCountFileIbDir(RestConstants.ROOT_PATH + "/RBCs/Lecture"));
            }
        });

        button_close_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAskToCopyOldData.cancel();
                finish();
            }
        });

        dialogAskToCopyOldData.show();

    }

    /**
     * Confirms deletion: yes deletes the old data through MethodApp and continues to the splash,
     * while back reopens the three-choice dialog so the user can pick again.
     */
    private void showDialogAskDelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("انتبه!");
        builder.setMessage("أنت على وشك حذف ملفاتك القديمة، هل أنت متأكد؟");
        // Like the dialog before it, this one is not cancelable, so back cannot leave the splash
        // without a choice.
        builder.setCancelable(false);
        builder.setPositiveButton("نعم، احذف الملفات.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MethodApp.deleteOldData();
                startTimeSplashScreen();
            }
        });
        builder.setNegativeButton("العودة للخلف.", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                showDialogAskCopyFile();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Shows copy progress against total as the expected file count; copying starts only on the
     * start button, and continuing is offered only once the copy thread has finished.
     */
    private void showDialogCopyFile(final int total) {

        final Dialog dialogCopyOldData = new Dialog(context);

        dialogCopyOldData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCopyOldData.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogCopyOldData.setContentView(R.layout.design_dialog_copy_old_data);
        dialogCopyOldData.setCancelable(false);

        final CustomButton buttonStartCopy = dialogCopyOldData.findViewById(R.id.buttonStartCopy);
        final CustomButton buttonDoneCopy = dialogCopyOldData.findViewById(R.id.buttonDoneCopy);
        final CustomButton buttonCloseApp = dialogCopyOldData.findViewById(R.id.buttonCloseApp);
        final CustomTextView textDoneCopy = dialogCopyOldData.findViewById(R.id.textDoneCopy);
        final CustomTextView textTotalNumFiles = dialogCopyOldData.findViewById(R.id.totalNumFiles);
        final CustomTextView textCurrentNumFiles = dialogCopyOldData.findViewById(R.id.currentNumFiles);
        final ProgressBar progressBarCopyOldData = dialogCopyOldData.findViewById(R.id.progressBarCopyOldData);
        textTotalNumFiles.setText(String.valueOf(total));
        buttonStartCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding start and close before the thread begins keeps a second copy from
                // starting and the activity from finishing mid-copy.
                buttonStartCopy.setVisibility(View.GONE);
                buttonCloseApp.setVisibility(View.GONE);
                new ThreadCopyOldData(progressBarCopyOldData, textCurrentNumFiles, buttonDoneCopy, textDoneCopy, total).start();
            }
        });

        // This button is revealed by ThreadCopyOldData after copying returns, so the splash
        // continues only after the copy is done.
        buttonDoneCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCopyOldData.cancel();
                startTimeSplashScreen();
            }
        });

        buttonCloseApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCopyOldData.cancel();
                finish();
            }
        });

        dialogCopyOldData.show();
    }


    /**
     * Runs the folder copy from RBCs/Lecture into download off the UI thread, handing the progress
     * views, total and activity to MethodApp.copyDir.
     */
    class ThreadCopyOldData extends Thread {

        CustomButton buttonDoneCopy;
        ProgressBar progressBar;
        CustomTextView textCurrentNumFiles;
        CustomTextView textDoneCopy;
        int total;

        public ThreadCopyOldData(ProgressBar progressBar, CustomTextView textCurrentNumFiles, CustomButton buttonDoneCopy, CustomTextView textDoneCopy, int total) {
            this.progressBar = progressBar;
            this.textCurrentNumFiles = textCurrentNumFiles;
            this.buttonDoneCopy = buttonDoneCopy;
            this.textDoneCopy = textDoneCopy;
            this.total = total;
        }

        @Override
        public void run() {
            MethodApp.copyDir(RestConstants.ROOT_PATH + "/RBCs/Lecture", RestConstants.ROOT_PATH + "/download", progressBar, textCurrentNumFiles, total, SplashScreenActivity.this);
            // Views may only be changed on the UI thread, so the done button and text are shown
            // through runOnUiThread once copyDir returns.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buttonDoneCopy.setVisibility(View.VISIBLE);
                    textDoneCopy.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Called by the dispatcher only once both storage permissions are granted; it is the single
     * way past the gate.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        btn_needPermission.setVisibility(View.GONE);
        checkExistsOldData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which routes it to needPermission, onNeverAskAgain
        // or onPermissionDenied.
        SplashScreenActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPermissionDenied() {
        // Showing the retry button lets the user ask again, since nothing else re-runs the request
        // on this path.
        btn_needPermission.setVisibility(View.VISIBLE);
        showToastMessage(getResources().getString(R.string.permission_is_required_to_complete_the_work));
    }

    /**
     * Reached when the system will no longer show the request, so the only way to grant is the app
     * settings screen offered by the dialog.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onNeverAskAgain() {
        showDialogPermissionNeeded(context);
    }


    /**
     * Builds a new non-cancelable dialog on each call and stores it in dialogNeedPermission; ok
     * opens the settings screen and leaves the dialog up so onResume can re-check, while cancel
     * just closes it.
     */
    private void showDialogPermissionNeeded(Context context) {
        dialogNeedPermission = new Dialog(context);
        dialogNeedPermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNeedPermission.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogNeedPermission.setContentView(R.layout.design_dialog_need_permission);
        dialogNeedPermission.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialogNeedPermission.setCancelable(false);

        CustomTextView textOk = dialogNeedPermission.findViewById(R.id.ok);
        CustomTextView textCancel = dialogNeedPermission.findViewById(R.id.cancel);
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingApp(SplashScreenActivity.this);
            }
        });

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNeedPermission.cancel();
            }
        });

        dialogNeedPermission.show();
    }

    private void cancelDialog() {
        if (dialogNeedPermission != null)
            dialogNeedPermission.cancel();
    }

    /**
     * Opens this app's details screen in system settings through a package URI; a null activity
     * does nothing.
     */
    public void openSettingApp(Activity activity) {
        if (activity == null)
            return;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Requires both storage permissions; if either is still missing nothing happens and the dialog
     * stays. When both are granted the dialog closes and the dispatcher, finding them held, calls
     * needPermission.
     */
    private void checkGetPermission() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean getPerms = true;
        for (String permission : perms) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                getPerms = false;
            }
        }
        if (getPerms) {
            cancelDialog();
            SplashScreenActivityPermissionsDispatcher.needPermissionWithPermissionCheck(SplashScreenActivity.this);
        }
    }
}
