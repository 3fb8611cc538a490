// Stand-in for the fluid markdown renderer (com.fluid.afm): a text view that shows markdown as styled text,
// either at once (setMarkdownText) or typed out a few characters at a time (startPrinting), keeping its
// progress in a MarkDownPrintData so a recycled view can pick the typing up again (restore). Links go to the
// element click callback.
package com.fluid.afm.markdown.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fluid.afm.markdown.ElementClickEventCallback;
import com.fluid.afm.styles.MarkdownStyles;
import com.yydcdut.markdown.MarkdownProcessor;

public class PrinterMarkDownTextView extends TextView {
    public interface PrintingEventListener {
        void onPrintStart();

        void onPrintStop(boolean printAll);

        void onPrintPaused(int index);

        void onPrintResumed();
    }

    public interface SizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    /** Progress of typing out one text: what is typed, how far, and whether it is done. */
    public static class MarkDownPrintData {
        public boolean hasBoundView = false;
        String content;
        int index = 0;
        boolean finished = false;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MarkdownProcessor processor;
    private ElementClickEventCallback callback;
    private PrintingEventListener printingEventListener;
    private SizeChangedListener sizeChangedListener;
    private MarkDownPrintData printData;
    private CharSequence rendered = "";
    private int index = 0;
    private boolean started = false;
    private long interval = 30;
    private int step = 1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            index = Math.min(rendered.length(), index + step);
            setText(rendered.subSequence(0, index));
            if (printData != null) printData.index = index;
            if (index >= rendered.length()) {
                started = false;
                if (printData != null) printData.finished = true;
                if (printingEventListener != null) printingEventListener.onPrintStop(true);
            } else {
                handler.postDelayed(this, interval);
            }
        }
    };

    public PrinterMarkDownTextView(Context context) {
        this(context, null);
    }

    public PrinterMarkDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        processor = new MarkdownProcessor(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Applies the paragraph style and keeps the link callback. */
    public void init(MarkdownStyles styles, ElementClickEventCallback callback) {
        this.callback = callback;
        if (styles != null) {
            if (styles.paragraphStyle().getFontSize() > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, styles.paragraphStyle().getFontSize());
            if (styles.paragraphStyle().getLineHeight() > 0) setLineHeight(styles.paragraphStyle().getLineHeight());
        }
    }

    /** interval: milliseconds between steps; step: characters added per step. */
    public void setPrintParams(int interval, int step) {
        this.interval = Math.max(1, interval);
        this.step = Math.max(1, step);
    }

    public void setPrintingEventListener(PrintingEventListener listener) {
        this.printingEventListener = listener;
    }

    public void setSizeChangedListener(SizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    public void setPrintData(MarkDownPrintData printData) {
        this.printData = printData;
    }

    public boolean isStarted() {
        return started;
    }

    private CharSequence render(String markdown) {
        CharSequence parsed = processor.parse(markdown == null ? "" : markdown);
        SpannableStringBuilder text = new SpannableStringBuilder(parsed);
        if (callback != null) {
            for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(span), end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        callback.onLinkClick(span.getURL());
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /** Shows the whole markdown at once. */
    public void setMarkdownText(String markdown) {
        handler.removeCallbacks(tick);
        started = false;
        rendered = render(markdown);
        index = rendered.length();
        setText(rendered);
    }

    /** Types the markdown out from the start (or from where its print data got to). */
    public void startPrinting(String markdown) {
        handler.removeCallbacks(tick);
        rendered = render(markdown);
        index = 0;
        if (printData != null) {
            printData.content = markdown;
            printData.finished = false;
            index = Math.min(printData.index, rendered.length());
        }
        setText(rendered.subSequence(0, index));
        started = true;
        if (printingEventListener != null) printingEventListener.onPrintStart();
        handler.postDelayed(tick, interval);
    }

    /** Stops typing; a non-empty text is then shown whole. */
    public void stopPrinting(String text) {
        handler.removeCallbacks(tick);
        boolean wasStarted = started;
        started = false;
        if (text != null && !text.isEmpty()) setMarkdownText(text);
        if (wasStarted && printingEventListener != null) printingEventListener.onPrintStop(false);
    }

    public void pause() {
        if (!started) return;
        handler.removeCallbacks(tick);
        started = false;
        if (printingEventListener != null) printingEventListener.onPrintPaused(index);
    }

    /** Binds the view to this progress: a finished text shows whole, an unfinished one types on. */
    public void restore(MarkDownPrintData printData) {
        handler.removeCallbacks(tick);
        this.printData = printData;
        rendered = render(printData.content);
        if (printData.finished) {
            started = false;
            index = rendered.length();
            setText(rendered);
            return;
        }
        index = Math.min(printData.index, rendered.length());
        setText(rendered.subSequence(0, index));
        started = true;
        if (printingEventListener != null) printingEventListener.onPrintResumed();
        handler.postDelayed(tick, interval);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null && h != oldh) sizeChangedListener.onSizeChanged(w, h);
    }
}
