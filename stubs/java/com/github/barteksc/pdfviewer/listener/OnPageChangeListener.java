// Stand-in for AndroidPdfViewer's OnPageChangeListener (com.github.barteksc.pdfviewer).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    /** page counts from 0 */
    void onPageChanged(int page, int pageCount);
}
