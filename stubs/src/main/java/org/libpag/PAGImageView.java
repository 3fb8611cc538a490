// Stand-in for libpag (not served): no PAG renderer here; the views draw a plain placeholder frame, keep their
// progress and report start/end of play from a local clock (see notes/stubs-sdk.md).
package org.libpag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plain grey frame in place of the animation. play() reports onAnimationStart; a finite
 * repeat count ends after that many composition durations with onAnimationEnd, while a count of 0
 * or -1 loops until pause() (no ticking clock is kept for loops).
 */
public class PAGImageView extends View {
    private final Paint paint = new Paint();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PAGImageViewListener> listeners = new ArrayList<>();
    private final Runnable endRunnable = this::finish;
    private PAGFile composition;
    private String path;
    private int repeatCount = 1;
    private int scaleMode = 1;
    private Matrix matrix = new Matrix();
    private double progress;
    private boolean playing;

    public PAGImageView(Context context) {
        this(context, null);
    }

    public PAGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.LTGRAY);
    }

    public PAGFile getComposition() {
        return composition;
    }

    public void setComposition(PAGFile file) {
        composition = file;
        path = file == null ? null : file.path();
        progress = 0;
        invalidate();
    }

    public String getPath() {
        return path;
    }

    public boolean setPath(String path) {
        setComposition(path == null ? null : PAGFile.Load(path));
        // Any non-null path gives true here, since this PAGFile.Load never fails; libpag returns
        // null for a file it cannot load, and setPath then gives false.
        return composition != null;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (playing) return;
        playing = true;
        // Only start, cancel and end ever reach listeners here; onAnimationUpdate and
        // onAnimationRepeat never fire, while libpag sends them on each frame and each repeat.
        for (PAGImageViewListener l : new ArrayList<>(listeners)) l.onAnimationStart(this);
        if (repeatCount > 0 && composition != null) {
            long ms = composition.duration() / 1000 * repeatCount;
            handler.postDelayed(endRunnable, Math.max(0, ms - (long) (progress * composition.duration() / 1000)));
        }
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(endRunnable);
        for (PAGImageViewListener l : new ArrayList<>(listeners)) l.onAnimationCancel(this);
    }

    public void addListener(PAGImageViewListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(PAGImageViewListener listener) {
        listeners.remove(listener);
    }

    private void finish() {
        playing = false;
        progress = 1;
        for (PAGImageViewListener l : new ArrayList<>(listeners)) l.onAnimationEnd(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(endRunnable);
        playing = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scale mode and matrix set on the view are kept but never applied to drawing, unlike
        // libpag, which uses them to fit the frame.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    public interface PAGImageViewListener {
        void onAnimationStart(PAGImageView view);

        void onAnimationEnd(PAGImageView view);

        void onAnimationCancel(PAGImageView view);

        void onAnimationRepeat(PAGImageView view);

        void onAnimationUpdate(PAGImageView view);
    }
}
