// Stand-in for AndroidPdfViewer (com.github.barteksc, not served): opens a PDF file with pdfbox-android on a
// background thread and reports its page count (or the error) on the main thread. It renders no page content:
// the pages show as blank white sheets, one under the other.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;

public class PDFView extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint sheet = new Paint();
    private boolean bestQuality;
    private int pageCount;
    /** Raised by every load and recycle, so the answer of an earlier load is dropped. */
    private int generation;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        sheet.setColor(Color.WHITE);
    }

    /** Kept; nothing is rendered at any quality. */
    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Forgets the document. */
    public void recycle() {
        generation++;
        pageCount = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 8 * getResources().getDisplayMetrics().density;
        float width = getWidth() - 2 * gap, height = width * 297 / 210;
        for (int i = 0; i < pageCount && gap + i * (height + gap) < getHeight(); i++) {
            float top = gap + i * (height + gap);
            canvas.drawRect(gap, top, gap + width, top + height, sheet);
        }
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public void load() {
            final int g = ++generation;
            pageCount = 0;
            new Thread(() -> {
                int pages = -1;
                Throwable error = null;
                try (PDDocument document = PDDocument.load(file)) {
                    pages = document.getNumberOfPages();
                } catch (Throwable t) {
                    error = t;
                }
                final int n = pages;
                final Throwable e = error;
                main.post(() -> {
                    if (g != generation) return;
                    if (e != null) {
                        if (onError != null) onError.onError(e);
                        return;
                    }
                    pageCount = n;
                    invalidate();
                    if (onLoad != null) onLoad.loadComplete(n);
                });
            }, "pdf-load").start();
        }
    }
}
