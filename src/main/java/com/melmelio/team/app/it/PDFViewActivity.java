package com.melmelio.team.app.it;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnLongPressListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.melmelio.team.app.it.master.MasterActivity;

import customView.CustomEditText;
import customView.CustomImageView;
import customView.CustomTextView;

import java.io.File;

public class PDFViewActivity extends MasterActivity implements OnLoadCompleteListener, OnErrorListener, OnPageErrorListener, OnPageScrollListener, OnPageChangeListener,
        OnTapListener, OnLongPressListener, LinkHandler {

    String path;
    File file;

    Toolbar toolbar;
    PDFView pdfView;
    CustomTextView nameLecture, totalPage;

    CustomEditText currentPage;
    CustomImageView viewMode;

    boolean isToolbarHidden = false;
    boolean isNightMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, because MasterActivity's onCreate looks
        // up views and wires listeners that must already exist in the content view.
        setContentView(R.layout.activity_pdfview);
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreenCall();

        // A missing "path" extra makes the File constructor throw on null, so callers must always
        // supply it.
        path = getIntent().getStringExtra("path");
        file = new File(path);

        // On a missing file the viewer is never loaded, yet the activity stays open with empty
        // views.
        if (!file.exists()) {
            showToastMessage("الملف غير موجود");
            return;
        }

        initPdfView();
    }

    @Override
    protected void findViewsById() {
        pdfView = findViewById(R.id.pdfView);
        toolbar = findViewById(R.id.toolbar);

        nameLecture = findViewById(R.id.nameLecture);
        totalPage = findViewById(R.id.totalPage);

        currentPage = findViewById(R.id.currentPage);
        viewMode = findViewById(R.id.viewMode);
    }

    @Override
    protected void assignActions() {

        viewMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isNightMode = !isNightMode;
                pdfView.setNightMode(isNightMode);
                if (isNightMode) {
                    viewMode.setImageResource(R.drawable.vector_sun_mode);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.grayDarkAlpha));
                } else {
                    viewMode.setImageResource(R.drawable.vector_night_mode);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.redAlpha)
                    );
                }
                // Nudging the scroll by two pixels forces the view to redraw, so the night mode
                // colours show without waiting for user input.
                pdfView.setScrollY(pdfView.getScrollY() + 2);
            }
        });

        // Any focus change, gained or lost, clears the field so a new page number can be typed
        // over the current one.
        currentPage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                currentPage.setText("");
            }
        });

        currentPage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter from a hardware key or Done from the soft keyboard both trigger a jump,
                // but only when the field is not empty.
                if (((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
                        && !currentPage.getText().toString().isEmpty()) {
                    // Text that is not a whole number, such as a value too large for an int, makes
                    // no jump.
                    try {
                        int numberPage = Integer.parseInt(currentPage.getText().toString());
                        // The user types 1-based page numbers while the viewer counts from 0, so
                        // typing 3 jumps to index 2.
                        pdfView.jumpTo(numberPage - 1);
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Returning false lets the keyboard carry out its default action after the jump.
                return false;
            }
        });
    }

    @Override
    protected void setContext() {
        context = this;
    }

    public void fullScreenCall() {
        // Before API 19 there are no immersive flags, so only the navigation bar is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            View decorView = getWindow().getDecorView();
            // The sticky immersive mode keeps the navigation bar hidden, showing it only briefly
            // after an edge swipe.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void initPdfView() {

        nameLecture.setText(file.getName());
        // This runs before fromFile(...).load(), so the count shown here is whatever the view
        // reports before loading; onPageChanged later overwrites it with the real total.
        totalPage.setText(String.valueOf(pdfView.getPageCount()));
        int defaultPage = 0;

        pdfView.fromFile(file)
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false) //set false to swipe in verticle and true to swipe in horizontal
                .enableDoubletap(true)
                .defaultPage(defaultPage)
                .onLoad(this) // called after document is loaded and starts to be rendered
                .onPageChange(this)
                .onPageScroll(this)
                .onError(this) // called on error while opening file
                .onPageError(this) // called on pages error while opening file
                .onTap(this)
                .onLongPress(this)
                .enableAnnotationRendering(true) // render annotations (such as comments and forms)
                .scrollHandle(null) // no scroll handle is shown
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                .spacing(0) // in dp;
                .autoSpacing(false)
                .linkHandler(this)
                .pageFitPolicy(FitPolicy.WIDTH) // this will set default page fit policy
                .pageSnap(false)
                .pageFling(false)
                .nightMode(false)
                .load();
    }

    /*
    page changed
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        // The viewer reports a 0-based page, so page 0 is shown as 1.
        currentPage.setText(String.valueOf(page + 1));
        totalPage.setText(String.valueOf(pageCount));
    }

    @Override
    public void handleLinkEvent(LinkTapEvent event) {

    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }

    @Override
    public void onError(Throwable t) {
        showToastMessage("Ops, Something wrong happened.");
    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {

    }

    /*
    disable or enable toolbar
     */
    @Override
    public boolean onTap(MotionEvent e) {
        // The first tap hides the toolbar shown at startup.
        isToolbarHidden = !isToolbarHidden;
        if (isToolbarHidden)
            toolbar.setVisibility(View.GONE);
        else
            toolbar.setVisibility(View.VISIBLE);
        // Returning false leaves the tap unconsumed, so the viewer still handles it itself.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }
}
