// Stand-in for AndroidPdfViewer (com.github.barteksc, not served): the viewer's tunable settings.
package com.github.barteksc.pdfviewer.util;

public class Constants {
    /** Size of thumbnails relative to the page. */
    public static float THUMBNAIL_RATIO = 0.3f;

    public static class Cache {
        /** Rendered parts kept in memory. */
        public static int CACHE_SIZE = 120;
    }
}
