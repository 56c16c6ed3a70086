// Stand-in for AndroidPdfViewer's FitPolicy (com.github.barteksc.pdfviewer).
package com.github.barteksc.pdfviewer.util;

/**
 * Only WIDTH here; AndroidPdfViewer also has HEIGHT and BOTH.
 */
public enum FitPolicy {
    WIDTH
}
