// Stand-in for AndroidPdfViewer (com.github.barteksc, not served): told when a document can't be opened.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
