// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the clock and the drawing shared by DanmakuView and
// DanmakuSurfaceView. A danmaku appears when the clock reaches its time; a scrolling one crosses the view
// from right to left in 3.8 s / scrollSpeedFactor on the first free line (a line is free once its last
// danmaku has fully come in, when overlap is prevented; no free line within the type's line limit: it is
// dropped); one fixed at the top stays centred on its line for 3.8 s.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuDrawer {
    private static final long DURATION = 3800;

    /** A danmaku on screen: on which line, since when. */
    private static final class Shown {
        final BaseDanmaku danmaku;
        final int line;

        Shown(BaseDanmaku danmaku, int line) {
            this.danmaku = danmaku;
            this.line = line;
        }
    }

    /**
     * The clock, every frame and every callback run on the main looper here, and drawing is always
     * done with fromWorkerThread false. The library's views run their DrawHandler on a separate
     * handler thread by default, so callbacks such as prepared and updateTimer arrive off the main
     * thread there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame;
    private final DanmakuTimer timer = new DanmakuTimer();
    private final AndroidDisplayer.DisplayerConfig config = new AndroidDisplayer.DisplayerConfig();
    private final List<BaseDanmaku> waiting = new ArrayList<>();
    private final List<Shown> shown = new ArrayList<>();
    private DanmakuContext context;
    private DrawHandler.Callback callback;
    private boolean running = false;
    private long lastUptime;

    /** invalidate: asks the view for a new frame. */
    public DanmakuDrawer(Runnable invalidate) {
        frame = new Runnable() {
            @Override
            public void run() {
                if (!running) return;
                long now = SystemClock.uptimeMillis();
                timer.currMillisecond += now - lastUptime;
                lastUptime = now;
                if (callback != null) callback.updateTimer(timer);
                invalidate.run();
                handler.postDelayed(this, context == null ? 16 : context.frameUpdateRate);
            }
        };
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        this.context = context;
        IDanmakus danmakus = parser.parse();
        if (danmakus != null) {
            synchronized (waiting) {
                waiting.addAll(danmakus.getCollection());
            }
        }
        handler.post(() -> {
            if (callback != null) callback.prepared();
        });
    }

    public void start() {
        timer.currMillisecond = 0;
        resume();
    }

    public void resume() {
        if (running) return;
        running = true;
        lastUptime = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(frame);
    }

    public void release() {
        pause();
        removeAll();
        if (context != null && context.cacheStuffer != null) context.cacheStuffer.clearCaches();
    }

    public long getCurrentTime() {
        return timer.currMillisecond;
    }

    public void add(BaseDanmaku danmaku) {
        synchronized (waiting) {
            waiting.add(danmaku);
        }
    }

    public void removeAll() {
        synchronized (waiting) {
            waiting.clear();
        }
        for (Shown s : shown) release(s.danmaku);
        shown.clear();
    }

    private void release(BaseDanmaku danmaku) {
        if (context != null && context.cacheStufferProxy != null) context.cacheStufferProxy.releaseResource(danmaku);
    }

    private void measure(BaseDanmaku danmaku) {
        TextPaint paint = config.paint;
        paint.setTextSize(danmaku.textSize > 0 ? danmaku.textSize : 36);
        if (context.cacheStufferProxy != null) context.cacheStufferProxy.prepareDrawing(danmaku, false);
        if (context.cacheStuffer != null) {
            context.cacheStuffer.measure(danmaku, paint, false);
        } else {
            String text = danmaku.text == null ? "" : danmaku.text.toString();
            danmaku.paintWidth = paint.measureText(text) + 2 * danmaku.padding;
            danmaku.paintHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top + 2 * danmaku.padding;
        }
    }

    private float x(BaseDanmaku danmaku, int width) {
        if (danmaku.type == BaseDanmaku.TYPE_FIX_TOP) return (width - danmaku.paintWidth) / 2f;
        float duration = DURATION / Math.max(0.01f, context.scrollSpeedFactor);
        return width - (timer.currMillisecond - danmaku.getTime()) / duration * (width + danmaku.paintWidth);
    }

    private boolean expired(BaseDanmaku danmaku, int width) {
        if (danmaku.type == BaseDanmaku.TYPE_FIX_TOP) return timer.currMillisecond - danmaku.getTime() > DURATION;
        return x(danmaku, width) + danmaku.paintWidth < 0;
    }

    /** The first line free for this danmaku, or -1. */
    private int freeLine(BaseDanmaku danmaku, int width, int height, float lineHeight) {
        int lines = Math.min(maxLines(danmaku.type), Math.max(1, (int) (height / lineHeight)));
        boolean prevent = Boolean.TRUE.equals(context.preventOverlapping.get(danmaku.type));
        for (int line = 0; line < lines; line++) {
            boolean free = true;
            for (Shown s : shown) {
                if (s.line != line || s.danmaku.type != danmaku.type) continue;
                if (danmaku.type == BaseDanmaku.TYPE_FIX_TOP || (prevent && x(s.danmaku, width) + s.danmaku.paintWidth > width)) {
                    free = false;
                    break;
                }
            }
            if (free) return line;
        }
        return prevent ? -1 : 0;
    }

    private int maxLines(int type) {
        Integer max = context.maximumLines.get(type);
        return max == null || max <= 0 ? Integer.MAX_VALUE : max;
    }

    /** Draws the danmaku of this moment on a view of this size. */
    public void draw(Canvas canvas, int width, int height) {
        if (context == null) return;
        List<BaseDanmaku> due = new ArrayList<>();
        synchronized (waiting) {
            for (int i = waiting.size() - 1; i >= 0; i--) {
                if (waiting.get(i).getTime() <= timer.currMillisecond) due.add(0, waiting.remove(i));
            }
        }
        for (BaseDanmaku danmaku : due) {
            // Only right-to-left scrolling and top-fixed danmaku get past this check, because of
            // DanmakuContext.isVisible. Bottom-fixed, left-to-right and special danmaku are
            // dropped every time, even when their visibility is set to true. The library draws all
            // of those types.
            if (!context.isVisible(danmaku.type)) continue;
            measure(danmaku);
            int line = freeLine(danmaku, width, height, Math.max(1f, danmaku.paintHeight));
            if (line < 0) {
                release(danmaku);
                continue;
            }
            shown.add(new Shown(danmaku, line));
            if (callback != null) callback.danmakuShown(danmaku);
        }
        boolean hadShown = !shown.isEmpty();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (expired(shown.get(i).danmaku, width)) release(shown.remove(i).danmaku);
        }
        for (Shown s : shown) {
            BaseDanmaku d = s.danmaku;
            float left = x(d, width), top = s.line * d.paintHeight;
            if (context.cacheStuffer != null) {
                context.cacheStuffer.drawDanmaku(d, canvas, left, top, false, config);
            } else {
                TextPaint paint = config.paint;
                paint.setTextSize(d.textSize > 0 ? d.textSize : 36);
                paint.setColor(d.textColor);
                paint.setShadowLayer(2, 0, 0, d.textShadowColor);
                canvas.drawText(d.text == null ? "" : d.text.toString(), left + d.padding, top + d.padding - paint.getFontMetrics().top, paint);
            }
        }
        if (hadShown && shown.isEmpty() && callback != null) callback.drawingFinished();
    }
}
