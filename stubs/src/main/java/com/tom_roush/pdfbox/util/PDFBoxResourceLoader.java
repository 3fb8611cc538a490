// Stand-in for the pdfbox-android 1.8 loader location (com.tom_roush.pdfbox.util.PDFBoxResourceLoader): hands
// on to the served pdfbox-android loader, which moved to com.tom_roush.pdfbox.android.
package com.tom_roush.pdfbox.util;

import android.content.Context;

public final class PDFBoxResourceLoader {
    private PDFBoxResourceLoader() {
    }

    public static void init(Context context) {
        com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(context);
    }
}
