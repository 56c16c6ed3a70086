/*
 * Hosts three lecture pages (online, downloading, offline) in a tabbed ViewPager and connects them
 * to the shared download engine held in DataManger.fetch. onCreateView resets the archive flag,
 * builds the pager, registers a FetchListener that forwards each download event to the pages as a
 * numeric status code, and builds the color animators. The archive toggle sets
 * DataManger.isArchive, animates the status bar, toolbar and tabs between their theme colors and
 * gray, and refreshes the online page after a 500 ms pause. The options menu switches grid/list
 * columns and sort order, saved through Shared and mirrored in DataManger statics that the pages
 * read. Every call into a page relies on initViewPager having set the page fields.
 */
package com.melmelio.team.app.it.fragment;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.SettingsActivity;
import com.melmelio.team.app.it.master.MasterFragment;
import com.melmelio.team.app.it.model.LectureDownload;
import com.melmelio.team.app.it.utility.DataManger;
import com.melmelio.team.app.it.utility.MyProfile;
import com.melmelio.team.app.it.utility.Shared;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.ArrayList;
import java.util.List;

import me.rishabhkhanna.customtogglebutton.CustomToggleButton;
import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

public class LectureFragment extends MasterFragment {

    /**
     * Set once per view in initViewPager, either to the page the child fragment manager restored
     * or to a new one; the listener, menu and toggle call these directly.
     */
    private LectureOnlineFragment lectureOnlineFragment;
    private LectureDownloadingFragment lectureDownloadingFragment;
    private LectureOfflineFragment lectureOfflineFragment;
    /**
     * Its checked state, not DataManger.isArchive, decides whether updateColors plays the
     * animators forward to gray or back.
     */
    CustomToggleButton ToggleButtonArchive;
    /**
     * Assigned in updateColors before any animator starts, because the status bar animator's
     * listener writes through this field.
     */
    Window window;
    /**
     * Shared by all three animators and by the percent formula in CreateArgbAnimatorOther, so
     * changing it changes both.
     */
    private static final int DURATION_COLOR_CHANGE_MS = 500;
    /**
     * The three animators are only built on Lollipop and later; below that they stay null and
     * updateColors sets colors directly.
     */
    private ValueAnimator statusBarAnimator;
    private ValueAnimator toolBarAnimator;
    private ValueAnimator otherBarAnimator;
    /**
     * Kept so the same instance can be removed in onDestroy and before a new one is registered.
     */
    FetchListener fetchListener;

    private ViewPager mViewPager;
    private PagerAdapterLecture mPagerAdapterLecture;
    TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Each new view starts in normal (non-archive) mode, so menu icons and pages begin with
        // the non-gray state.
        DataManger.isArchive = false;
        setToolbarToggle(toolbar);
        toolbar.setTitle("");
        MyProfile.initializeData(context);
        // The pager is built before the listener is registered so the page fields it calls into
        // are already set when download events arrive.
        initViewPager();
        initFetchListener();
        initAnimationRelatedFields();
        return view;
    }

    @Override
    protected View setViewInflater(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_lecture, container, false);
    }

    @Override
    protected void setContext() {
        // The host activity serves as context; getActivity returns null while the fragment is not
        // attached.
        context = getActivity();
    }

    @Override
    protected void findViewById(View view) {
        mViewPager = view.findViewById(R.id.containerViewPager);
        tabLayout = view.findViewById(R.id.tabs);
        ToggleButtonArchive = view.findViewById(R.id.customToggleButton);
    }

    @Override
    protected void assignActions() {
        // Colors are switched first, then the flag the pages and menu read is set, then profile
        // data is reloaded; the online page is refreshed only after a 500 ms dialog.
        ToggleButtonArchive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateColors();
                DataManger.isArchive = isChecked;
                MyProfile.initializeData(context);
                showDialogEmpty();
                // A Handler created here posts to the main thread's looper, so the refresh runs on
                // the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopDialogEmpty();
                        lectureOnlineFragment.refreshAPI();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the shared fetch instance from calling into this fragment's
        // pages after it is gone.
        DataManger.fetch.removeListener(fetchListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            Window window = getActivity().getWindow();
            // Archive mode may have left the status bar gray, so it is put back to the theme's
            // colorPrimaryDark when the fragment goes.
            window.setStatusBarColor(ThemeUtils.getColorFromAttrRes(R.attr.colorPrimaryDark, context));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_lecture_page, menu);
        // Stored column and sort choices are reread into DataManger on every menu build, so the
        // icons below match what was saved.
        DataManger.isTowColumns = Shared.isTwoColumns(context);
        DataManger.CurrentSortBy = Shared.getTypeSortLecture(context);
        MenuItem itemGridOrList = menu.findItem(R.id.actionChangeTypeView);
        MenuItem itemSort = menu.findItem(R.id.actionSort);

        if (DataManger.isArchive) {
            // The icon shows the layout the tap switches to: two columns shows the list icon, one
            // column the grid icon; archive mode uses the gray variants.
            itemGridOrList.setIcon(DataManger.isTowColumns ? R.drawable.vector_list_gray : R.drawable.vector_gried_gray);
            itemSort.setIcon(R.drawable.vector_sort_gray);
        } else {
            itemGridOrList.setIcon(DataManger.isTowColumns ? R.drawable.vector_list : R.drawable.vector_gried);
            itemSort.setIcon(R.drawable.vector_sort);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels over dots per inch give physical size; for example 1600x2560 at 300 dpi gives
        // 5.33 by 8.53 inches, a diagonal of about 10.06, so the layout switch is shown, while
        // 1080x1920 at 400 dpi gives about 5.51 and hides it.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        if (diagonalInches >= 6.5) {
            itemGridOrList.setVisible(true);
        } else {
            itemGridOrList.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(context, SettingsActivity.class));
            return true;
        } else if (id == R.id.actionChangeTypeView) {
            // Flips the column mode, saves it, and has the online and offline pages re-lay out
            // their lists; the downloading page is left as it is.
            DataManger.isTowColumns = !DataManger.isTowColumns;
            Shared.setTwoColumns(context, DataManger.isTowColumns);
            item.setIcon(DataManger.isTowColumns ? R.drawable.vector_list : R.drawable.vector_gried);
            lectureOfflineFragment.changeColumnsRecyclerViewLecture(context);
            lectureOnlineFragment.changeColumnsRecyclerViewLecture(context);
            return true;
        } else if (id == R.id.actionSort) {
            showDialogSort(context);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViewPager() {
        // Pages are added in the order 0, 1, 2, which must match the positions passed to
        // restoredPage, because FragmentPagerAdapter tags each page by position.
        mPagerAdapterLecture = new PagerAdapterLecture(getChildFragmentManager());
        lectureOnlineFragment = (LectureOnlineFragment) restoredPage(0, new LectureOnlineFragment());
        mPagerAdapterLecture.addFragments(lectureOnlineFragment);
        lectureDownloadingFragment = (LectureDownloadingFragment) restoredPage(1, new LectureDownloadingFragment());
        mPagerAdapterLecture.addFragments(lectureDownloadingFragment);
        lectureOfflineFragment = (LectureOfflineFragment) restoredPage(2, new LectureOfflineFragment());
        mPagerAdapterLecture.addFragments(lectureOfflineFragment);
        // A limit of 3 with three pages keeps every page alive off screen, so the listener and
        // menu can update pages the user is not looking at.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mPagerAdapterLecture);
        // The two listeners link the pager and tabs both ways: swiping selects the tab and tapping
        // a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }

    /**
     * The page the child fragment manager still holds for the position, under the tag that
     * FragmentPagerAdapter gives it, or the new one when there is none; the adapter attaches a
     * held page rather than asking getItem.
     */
    private Fragment restoredPage(int position, Fragment newPage) {
        // For a pager with id 42 the tag for position 1 is "android:switcher:42:1"; after
        // recreation the fields then point at the pages actually shown, not at unattached new
        // ones.
        Fragment held = getChildFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + position);
        return held != null ? held : newPage;
    }

    /**
     * Returns pages in the order they were added; all pages must be added before setAdapter, since
     * getCount is read from the list size.
     */
    public  class PagerAdapterLecture extends FragmentPagerAdapter {

        private ArrayList<Fragment> MyFragments = new ArrayList<>();

        public PagerAdapterLecture(FragmentManager fm) {
            super(fm);
        }

        private void addFragments(Fragment fragments) {
            this.MyFragments.add(fragments);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions below getCount, so the list lookup stays in range.
            return this.MyFragments.get(position);
        }

        @Override
        public int getCount() {
            return this.MyFragments.size();
        }

    }


    // The numeric status codes are the ones understood by LectureDownloadingFragment.updateList
    private void initFetchListener() {
        // The listener of an earlier view of this fragment is dropped before the new one is added.
        if (fetchListener != null)
            DataManger.fetch.removeListener(fetchListener);
        // Each event passes a status code to the downloading page; started, completed, error and
        // deleted also notify the online page by URL and the offline page by file path.
        fetchListener = new FetchListener() {
            @Override
            public void onAdded(@org.jetbrains.annotations.NotNull Download download) {
                Log.e("tag", "onAdded");
            }

            @Override
            public void onCompleted(@org.jetbrains.annotations.NotNull Download download) {
                Log.e("tag", "onCompleted");
                // Completion sends code 1 and false to the other two pages, the same flag deletion
                // sends, while start and error send true.
                lectureDownloadingFragment.updateList(download, 1, null, null);
                lectureOnlineFragment.notifyItemChangedByUrl(download.getUrl(), false);
                lectureOfflineFragment.notifyItemChangedByPath(download.getFile(), false);
                // Drops the finished download from Fetch's list so it does not linger there; error
                // and pause keep their record.
                DataManger.fetch.remove(download.getId());
            }

            @Override
            public void onError(Download download, @org.jetbrains.annotations.NotNull com.tonyodev.fetch2.Error error, Throwable throwable) {
                lectureDownloadingFragment.updateList(download, 6, null, null);
                lectureOnlineFragment.notifyItemChangedByUrl(download.getUrl(), true);
                lectureOfflineFragment.notifyItemChangedByPath(download.getFile(), true);
                Log.e("tag", "onError");
            }

            @Override
            public void onProgress(@org.jetbrains.annotations.NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                Log.e("download download", download.getProgress() + "");
                // The only event that passes ETA and speed; every other call passes null there, so
                // updateList must take boxed values that may be null.
                lectureDownloadingFragment.updateList(download, 8, etaInMilliSeconds, downloadedBytesPerSecond);
            }

            @Override
            public void onPaused(@org.jetbrains.annotations.NotNull Download download) {
                Log.e("tag", "onPaused");
                // Pause sends code 2 and resume code 3; neither touches the online or offline
                // pages.
                lectureDownloadingFragment.updateList(download, 2, null, null);
            }

            @Override
            public void onResumed(@org.jetbrains.annotations.NotNull Download download) {
                Log.e("tag", "onResumed");
                lectureDownloadingFragment.updateList(download, 3, null, null);
            }

            @Override
            public void onQueued(@org.jetbrains.annotations.NotNull Download download, boolean waitingOnNetwork) {
                Log.e("tag", "onQueued");
                // Queued sends code 9 whether or not it is waiting on network; onWaitingNetwork
                // sends its own code 7.
                lectureDownloadingFragment.updateList(download, 9, null, null);
            }

            @Override
            public void onWaitingNetwork(@org.jetbrains.annotations.NotNull Download download) {
                lectureDownloadingFragment.updateList(download, 7, null, null);
                Log.e("tag", "onWaitingNetwork");
            }

            @Override
            public void onDownloadBlockUpdated(@org.jetbrains.annotations.NotNull Download download, @org.jetbrains.annotations.NotNull DownloadBlock downloadBlock, int totalBlocks) {
                // Each block update sends code 5 without ETA or speed.
                lectureDownloadingFragment.updateList(download, 5, null, null);
                Log.e("tag", "onDownloadBlockUpdated");
            }

            @Override
            public void onStarted(@org.jetbrains.annotations.NotNull Download download, @org.jetbrains.annotations.NotNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
                Log.e("tag", "onStarted");
                lectureDownloadingFragment.updateList(download, 0, null, null);
                lectureOnlineFragment.notifyItemChangedByUrl(download.getUrl(), true);
                lectureOfflineFragment.notifyItemChangedByPath(download.getFile(), true);
            }

            @Override
            public void onCancelled(@org.jetbrains.annotations.NotNull Download download) {
                Log.e("tag", "onCancelled");
                // Cancel, removal and deletion all send code 4 and then remove the download from
                // Fetch; only deletion also notifies the other pages.
                lectureDownloadingFragment.updateList(download, 4, null, null);
                DataManger.fetch.remove(download.getId());
            }

            @Override
            public void onRemoved(@org.jetbrains.annotations.NotNull Download download) {
                Log.e("tag", "onRemoved");
                lectureDownloadingFragment.updateList(download, 4, null, null);
                DataManger.fetch.remove(download.getId());
            }

            @Override
            public void onDeleted(@org.jetbrains.annotations.NotNull Download download) {
                Log.e("tag", "onDeleted");
                lectureDownloadingFragment.updateList(download, 4, null, null);
                lectureOnlineFragment.notifyItemChangedByUrl(download.getUrl(), false);
                lectureOfflineFragment.notifyItemChangedByPath(download.getFile(), false);
                DataManger.fetch.remove(download.getId());
            }
        };
        DataManger.fetch.addListener(fetchListener);
    }

    /**
     * Queues a lecture by handing it to the downloading page rather than calling Fetch here; the
     * LectureDownload constructor takes name, URL, path, a different order from this method's
     * parameters.
     */
    public void downloadFile(String DownloadUrl, String FileName, String Path) {
        Log.e("url1", DownloadUrl);
        Log.e("nameFile", FileName);
        Log.e("path", Path);
        Log.e("url2", DownloadUrl);
        lectureDownloadingFragment.addLectureToDownload(new LectureDownload(FileName, DownloadUrl, Path));
    }

    private void showDialogSort(Context context) {
        // Any stored value other than 0 preselects "by date".
        int checkedItem = (DataManger.CurrentSortBy == 0) ? 0 : 1;
        CharSequence[] items = {getString(R.string.Sort_by_name), getString(R.string.Sort_by_date)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Sort_by);
        // Both choices save the value, set it in DataManger and re-sort the online and offline
        // pages; the dialog closes on the first tap.
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Shared.setTypeSortLecture(context, 0);
                        DataManger.CurrentSortBy = 0;
                        lectureOnlineFragment.notifyDate();
                        lectureOfflineFragment.notifyDate();
                        break;
                    case 1:
                        Shared.setTypeSortLecture(context, 1);
                        DataManger.CurrentSortBy = 1;
                        lectureOnlineFragment.notifyDate();
                        lectureOfflineFragment.notifyDate();
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void updateColors() {
        // Set before the animators start because the status bar animator's update listener writes
        // to this window.
        window = getActivity().getWindow();
        final boolean animate = ToggleButtonArchive.isChecked();
        lectureOnlineFragment.notifyDate();
        // Rebuilds the menu so its icons switch between normal and gray variants.
        getActivity().invalidateOptionsMenu();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Checked plays the animators from theme colors to gray; unchecked reverses them,
            // which plays from the gray end back to the theme colors.
            if (animate) {
                statusBarAnimator.start();
                toolBarAnimator.start();
                otherBarAnimator.start();
            } else {
                statusBarAnimator.reverse();
                toolBarAnimator.reverse();
                otherBarAnimator.reverse();
            }
        } else {
            // Below Lollipop the colors are set at once without animation, and the status bar is
            // left as it is.
            int bgColor = animate ? context.getResources().getColor(R.color.gray) : context.getResources().getColor(android.R.color.white);
            int color = animate ? context.getResources().getColor(R.color.grayDark) : context.getResources().getColor(android.R.color.black);
            int indicatorColor = animate ? context.getResources().getColor(R.color.grayDark) : context.getResources().getColor(R.color.colorPrimary);
            toolbar.setBackgroundColor(bgColor);
            tabLayout.setBackgroundColor(bgColor);
            tabLayout.setSelectedTabIndicatorColor(indicatorColor);
            tabLayout.setTabTextColors(color, indicatorColor);
        }
    }

    private void initAnimationRelatedFields() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Built once per view from theme attributes; the status bar goes from colorPrimaryDark
            // to grayDark, toolbar and tabs from cardBackgroundColor to gray.
            statusBarAnimator = createArgbAnimator(true, ThemeUtils.getColorFromAttrRes(R.attr.colorPrimaryDark, context), context.getResources().getColor(R.color.grayDark));
            toolBarAnimator = createArgbAnimator(false, ThemeUtils.getColorFromAttrRes(R.attr.cardBackgroundColor, context), context.getResources().getColor(R.color.gray));
            otherBarAnimator = CreateArgbAnimatorOther(ThemeUtils.getColorFromAttrRes(R.attr.colorAccent, context), context.getResources().getColor(R.color.grayDark));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ValueAnimator createArgbAnimator(final boolean isStatusBar, final int from, final int to) {
        // ofArgb interpolates each color channel separately and needs Lollipop, hence the
        // TargetApi marker.
        final ValueAnimator animator = ValueAnimator.ofArgb(from, to);
        animator.setDuration(DURATION_COLOR_CHANGE_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isStatusBar) {
                    // The identity check means an animator that is no longer held in the field,
                    // such as one from an earlier view, writes nothing.
                    if (animator == statusBarAnimator) {
                        int color = (int) animator.getAnimatedValue();
                        window.setStatusBarColor(color);
                    }
                } else {
                    if (animator == toolBarAnimator) {
                        int color = (int) animator.getAnimatedValue();
                        // Toolbar and tab strip take the same color so they read as one bar.
                        toolbar.setBackgroundColor(color);
                        tabLayout.setBackgroundColor(color);
                    }
                }
            }
        });
        return animator;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ValueAnimator CreateArgbAnimatorOther(final int from, final int to) {
        // The animated ARGB value drives the tab indicator and selected text; unselected text gray
        // is computed from elapsed play time instead.
        final ValueAnimator animator = ValueAnimator.ofArgb(from, to);
        animator.setDuration(DURATION_COLOR_CHANGE_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animator == otherBarAnimator) {
                    // Maps elapsed play time onto 1..100, so tab text gray scales with progress,
                    // not the ARGB value: at 250 ms of 500, (251*100)/500 = 50, then gray =
                    // 255*50/100 = 127. The +1 and the zero guard keep the first frame from
                    // starting at exactly 0.
                    int percent = (int) (((animation.getCurrentPlayTime() + 1) * 100) / DURATION_COLOR_CHANGE_MS);
                    if (percent == 0) percent += 1;
                    int gray = 255 * percent / 100;
                    // The cap is reached at percent 51 (255*51/100 = 130), so the text gray stops
                    // changing after roughly the first half of the animation.
                    if (gray > 130) {
                        gray = 130;
                    }
                    // Read on every frame; with archive off the scale is inverted, so a capped 130
                    // becomes 0 (black) and 127 becomes 3.
                    if (!DataManger.isArchive) {
                        gray = 130 - gray;
                    }
                    int color = (int) animator.getAnimatedValue();
                    int textColor = Color.rgb(gray, gray, gray);
                    tabLayout.setSelectedTabIndicatorColor(color);
                    // Unselected tabs get the gray text while the selected tab's text matches the
                    // indicator color.
                    tabLayout.setTabTextColors(textColor, color);
                }
            }
        });
        return animator;
    }





}
