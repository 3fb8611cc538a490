// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a view that draws flying comments over what lies
// below it, a frame at a time while started.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.DanmakuDrawer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private final DanmakuDrawer drawer = new DanmakuDrawer(this::invalidate);

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        drawer.setCallback(callback);
    }

    /** Takes the parser's danmaku; the callback's prepared() follows on the main thread. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        drawer.prepare(parser, config);
    }

    /** Drawing goes straight to the view's canvas; the cache setting changes nothing. */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void start() {
        drawer.start();
    }

    public void pause() {
        drawer.pause();
    }

    public void resume() {
        drawer.resume();
    }

    public void release() {
        drawer.release();
        invalidate();
    }

    /** Safe to call from any thread. */
    public void addDanmaku(BaseDanmaku item) {
        drawer.add(item);
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        drawer.removeAll();
        postInvalidate();
    }

    public long getCurrentTime() {
        return drawer.getCurrentTime();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawer.draw(canvas, getWidth(), getHeight());
    }
}
