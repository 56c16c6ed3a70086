// Stand-in for AndroidPdfViewer's OnPageScrollListener (com.github.barteksc.pdfviewer).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
