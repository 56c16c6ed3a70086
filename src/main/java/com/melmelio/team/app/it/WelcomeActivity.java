/*
 * Runs a one-time onboarding pager of six slides and ends by asking for storage read and write
 * permission before opening the main screen. On later launches it goes straight to the splash
 * screen. Page changes drive the dot row, the button text and a looping hand hint on the second
 * slide. That hint runs on a ThreadAnimation thread, which shares the runAnimation flag with the
 * UI thread. The last slide's button routes through WelcomeActivityPermissionsDispatcher, which
 * calls needPermission, OnPermissionDenied or OnNeverAskAgain back. The never-ask case opens a
 * dialog that onResume closes once both permissions are held.
 */
package com.melmelio.team.app.it;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelio.team.app.it.master.MasterActivity;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.Shared;

import customView.CustomButton;
import customView.CustomTextView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class WelcomeActivity extends MasterActivity {
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    private Button btnSkip, btnNext, btnSetUniv;
    private CustomButton btn_needPermission;
    /**
     * One dot per slide, rebuilt on every page change; index matches the pager position.
     */
    private TextView[] dots;
    private int[] layouts;
    private ImageView hand;
    private ThreadAnimation animation;
    /**
     * Written on the UI thread and read by the hint thread, so it is volatile to make a cleared
     * flag visible to the loop.
     */
    private volatile boolean runAnimation;
    private Dialog dialogNeedPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is made full screen before the layout is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        super.onCreate(savedInstanceState);
        checkingForFirstTimeLaunch();
        // This uses viewPager and dotsLayout, which only findViewsById assigns, so that must
        // already have run by this point.
        inshlizeViewPager();
    }

    @Override
    protected void findViewsById() {
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnSkip = findViewById(R.id.btn_skip);
        btnSkip.setVisibility(View.INVISIBLE);
        btnNext = findViewById(R.id.btn_next);
    }

    @Override
    protected void assignActions() {
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shared.setFirstTimeLaunch(context, false);
                launchHomeScreen(false);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One past the current page; on the last of the six slides (index 5) this gives 6,
                // which is not below layouts.length and so leads to the permission check.
                int current = getItem(1);
                if (current < layouts.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    // The flow only finishes once both storage permissions are held; otherwise the
                    // user stays on the last slide with a message.
                    if (checkGetPermission()) {
                        Shared.setFirstTimeLaunch(context, false);
                        launchHomeScreen(false);
                    } else {
                        showToastMessage(getResources().getString(R.string.permission_is_required_to_complete_the_work));
                    }
                }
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
        // Returning from the system settings screen with both permissions granted closes the
        // never-ask dialog here.
        checkGetPermission();
    }

    @Override
    protected void onDestroy() {
        // The hint loop ends with the activity.
        stopThreadAnimation();
        super.onDestroy();
    }

    /**
     * Clears the flag and interrupts the loop's wait, so the hint loop ends at once.
     */
    private void stopThreadAnimation() {
        runAnimation = false;
        if (animation != null)
            animation.interrupt();
    }

    private void checkingForFirstTimeLaunch() {
        if (!Shared.isFirstTimeLaunch(context)) {
            // launchHomeScreen already calls finish, so the welcome screen does not stay in the
            // back stack.
            launchHomeScreen(true);
            finish();
        }
    }

    // View pager
    private void inshlizeViewPager() {
        // Forced left-to-right so slide order and dot order stay the same under right-to-left
        // locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            dotsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        layouts = new int[]{
                R.layout.slide_screen1,
                R.layout.slide_screen2,
                R.layout.slide_screen3,
                R.layout.slide_screen4,
                R.layout.slide_screen5,
                R.layout.slide_screen6};
        // The first slide is shown before any page change fires, so its dots are drawn by hand
        // here.
        addBottomDots(0);
        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];
        // Both color arrays are indexed by page, so each needs at least as many entries as there
        // are slides.
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {

            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Every dot first gets the current page's inactive color, and only the dot of the
            // current page is then recolored as active.
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * True sends a returning user to the splash screen; false sends a user who has just finished
     * onboarding to the main screen.
     */
    private void launchHomeScreen(boolean returningUser) {
        if (returningUser) {
            startActivity(new Intent(WelcomeActivity.this, SplashScreenActivity.class));
        } else {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        }
        finish();
    }

    /**
     * Repeats the hand animation every 4 seconds until runAnimation is cleared; an interrupt along
     * with it ends the wait at once, so no old loop outlives the flag.
     */
    public class ThreadAnimation extends Thread {
        public ThreadAnimation() {

        }

        @Override
        public void run() {
            // Each pass posts one hand animation to the UI thread and then waits 4 seconds, so the
            // hint plays once per 4 seconds while the flag is set.
            while (runAnimation) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startAnimationHand(hand, btnSetUniv);
                    }
                });
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Leaves the flag false, so the page handler can start a new loop later.
            runAnimation = false;
        }
    }

    private void startAnimationHand(final View handView, View targetView) {
        int[] locations = new int[2];
        targetView.getLocationOnScreen(locations);
        final int destinationX = locations[0];
        final int destinationY = locations[1];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height less the hand's height, and below, screen width less the target's width;
        // the deltas are measured from these corners.
        final int height = dm.heightPixels - handView.getHeight();
        final int width = dm.widthPixels - targetView.getWidth();
        // Example: width 1080 with a 200 px target gives 880; with the target at x 440 the hand
        // moves by -(880-440) = -440 px. It moves from one hand height below its place toward the
        // target's screen position.
        TranslateAnimation animation = new TranslateAnimation(0, -(width - destinationX), handView.getHeight(), -(height - destinationY));
        animation.setDuration(1200);
        // Keeps the hand at the end point until the return animation replaces it.
        animation.setFillAfter(true);
        handView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // After a 500 ms pause the hand runs the same path in reverse, back to its start
                // offset.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final TranslateAnimation backAnimation = new TranslateAnimation(-(width - destinationX), 0, -(height - destinationY), handView.getHeight());
                        animation.setRepeatMode(0);
                        backAnimation.setDuration(1200);
                        backAnimation.setFillAfter(true);
                        handView.startAnimation(backAnimation);
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // View Pager Page Change Listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Dots are redrawn first, so their colors follow the page even on pages with no other
            // changes.
            addBottomDots(position);
            // Changing the next button text
            if (position == layouts.length - 1) {
                btnNext.setText(getString(R.string.start));
                btnNext.setTextColor(Color.WHITE);
                btnSkip.setVisibility(View.GONE);
                // Looked up through the activity because the button sits inside the inflated
                // slide; it is null while that slide is not attached, hence the check.
                btn_needPermission = findViewById(R.id.btn_needPermission);
                if (btn_needPermission != null) {
                    btn_needPermission.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WelcomeActivityPermissionsDispatcher.needPermissionWithPermissionCheck(WelcomeActivity.this);
                        }
                    });
                }
            } else {
                // The second slide holds the university, college and year button and the hand that
                // points at it.
                if (position == 1) {
                    btnSetUniv = findViewById(R.id.btn_setUnivCollegeYear);
                    btnSetUniv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the target stops the hint loop after its current wait.
                            runAnimation = false;
                            MethodApp.setUniv_College_Year(WelcomeActivity.this, btnSetUniv);
                        }
                    });
                    hand = findViewById(R.id.hand);
                    hand.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hand.setVisibility(View.VISIBLE);
                            // No new loop starts while one is running or once the button already
                            // shows the check mark, so leaving and returning to this slide cannot
                            // stack threads.
                            if (!runAnimation && !btnSetUniv.getText().toString().equals("\u2713")) {
                                animation = new ThreadAnimation();
                                runAnimation = true;
                                animation.start();
                            }
                        }
                    }, 500);

                } else {
                    // Any other page stops the hint, so it plays only while the second slide is
                    // selected.
                    stopThreadAnimation();
                }

                // The first slide uses red button text and all later slides use white.
                if (position > 0) {
                    btnNext.setTextColor(Color.WHITE);
                    btnSkip.setTextColor(Color.WHITE);
                } else {
                    btnNext.setTextColor(Color.RED);
                    btnSkip.setTextColor(Color.RED);
                }
                btnNext.setText(getString(R.string.next));
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    // View pager adapter
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call inflates a fresh view for the slide, adds it to the container, and returns
            // that same view as the page key.
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The key from instantiateItem is the view itself, so identity is enough.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Undoes the addView in instantiateItem so dropped slides leave the pager.
            container.removeView(view);
        }
    }

    /**
     * Reached only through the dispatcher once both permissions are held, either at once or after
     * the user grants them.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        btn_needPermission.setText("\u2713");
        Shared.setFirstTimeLaunch(context, false);
        launchHomeScreen(false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches its own request code and picks the granted, denied or never-ask
        // callback.
        WelcomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called when the user denied but may still be asked again, so only a message is shown.
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void OnPermissionDenied() {
        showToastMessage(getResources().getString(R.string.permission_is_required_to_complete_the_work));
    }

    /**
     * Called when the system will no longer show the prompt, so the only path left is the app
     * settings screen.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void OnNeverAskAgain() {
        showDialogPermissionNeeded(context);
    }

    private void showDialogPermissionNeeded(Context context) {
        dialogNeedPermission = new Dialog(context);
        dialogNeedPermission.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNeedPermission.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialogNeedPermission.setContentView(R.layout.design_dialog_need_permission);
        dialogNeedPermission.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Not cancelable: it closes only through its cancel button or through checkGetPermission
        // once both permissions are granted.
        dialogNeedPermission.setCancelable(false);
        CustomTextView ok = dialogNeedPermission.findViewById(R.id.ok);
        CustomTextView cancel = dialogNeedPermission.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingApp(WelcomeActivity.this);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogNeedPermission.cancel();
            }
        });
        dialogNeedPermission.show();
    }

    private void cancelDialog() {
        if (dialogNeedPermission != null)
            dialogNeedPermission.cancel();
    }

    public void openSettingApp(Activity context) {
        // Without an activity there is nothing to start the settings screen from, so the call does
        // nothing.
        if (context == null)
            return;
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package URI points the settings screen at this app's own details page.
        myAppSettings.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(myAppSettings);
    }

    private boolean checkGetPermission() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean allGranted = true;
        for (String permission : permissions) {
            // A single permission not granted makes the result false; both must be granted for
            // true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                allGranted = false;
        }
        // Closing the dialog here lets onResume and the Next button dismiss it as a side effect of
        // checking.
        if (allGranted)
            cancelDialog();
        return allGranted;
    }
}
