// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a surface that draws flying comments, a frame at a
// time while started, on a transparent background.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.DanmakuDrawer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuSurfaceView extends SurfaceView {
    private final DanmakuDrawer drawer = new DanmakuDrawer(this::drawFrame);
    private boolean surfaceReady = false;

    public DanmakuSurfaceView(Context context) {
        this(context, null);
    }

    public DanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
            }
        });
    }

    private void drawFrame() {
        if (!surfaceReady) return;
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) return;
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawer.draw(canvas, getWidth(), getHeight());
        } finally {
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public void setCallback(DrawHandler.Callback callback) {
        drawer.setCallback(callback);
    }

    /** Takes the parser's danmaku; the callback's prepared() follows on the main thread. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        drawer.prepare(parser, config);
    }

    /** Drawing goes straight to the surface; the cache setting changes nothing. */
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
        drawFrame();
    }

    /** Safe to call from any thread. */
    public void addDanmaku(BaseDanmaku item) {
        drawer.add(item);
    }

    /**
     * The flag is ignored, and danmaku already on screen are always cleared along with the waiting
     * ones. In the library, false removes the danmaku but leaves the ones currently on screen in
     * place.
     */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        drawer.removeAll();
    }

    public long getCurrentTime() {
        return drawer.getCurrentTime();
    }
}
