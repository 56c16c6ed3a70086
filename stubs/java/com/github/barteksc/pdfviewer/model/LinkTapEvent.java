// Stand-in for AndroidPdfViewer's LinkTapEvent (com.github.barteksc.pdfviewer); links are not tapped here.
package com.github.barteksc.pdfviewer.model;

public class LinkTapEvent {
}
