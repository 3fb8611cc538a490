// Stand-in for BlurView (eightbitlab.com.blurview): a frame that shows, under its own children, a blurred
// copy of the part of the target view that lies behind it. The target is drawn into a bitmap at a quarter of
// the size and box-blurred with the given radius.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    private static final float SCALE = 4f;

    private ViewGroup target;
    private Drawable frameClearDrawable;
    private float radius = 16f;
    private boolean autoUpdate = true;
    private Bitmap blurred;
    private boolean drawingTarget = false;

    private final ViewTreeObserver.OnPreDrawListener preDraw = () -> {
        if (autoUpdate && isShown()) updateBlur();
        return true;
    };

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurViewFacade setupWith(ViewGroup target) {
        this.target = target;
        updateBlur();
        return new BlurViewFacade() {
            @Override
            public BlurViewFacade setFrameClearDrawable(Drawable drawable) {
                frameClearDrawable = drawable;
                return this;
            }

            @Override
            public BlurViewFacade setBlurRadius(float r) {
                radius = r;
                return this;
            }

            @Override
            public BlurViewFacade setBlurAutoUpdate(boolean enabled) {
                autoUpdate = enabled;
                return this;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDraw);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDraw);
        super.onDetachedFromWindow();
    }

    private void updateBlur() {
        if (target == null || drawingTarget || getWidth() == 0 || getHeight() == 0) return;
        int w = Math.max(1, (int) (getWidth() / SCALE)), h = Math.max(1, (int) (getHeight() / SCALE));
        if (blurred == null || blurred.getWidth() != w || blurred.getHeight() != h) {
            blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(blurred);
        int[] me = new int[2], t = new int[2];
        getLocationInWindow(me);
        target.getLocationInWindow(t);
        canvas.scale(1f / SCALE, 1f / SCALE);
        canvas.translate(t[0] - me[0], t[1] - me[1]);
        if (frameClearDrawable != null) {
            frameClearDrawable.setBounds(new Rect(0, 0, target.getWidth(), target.getHeight()));
            frameClearDrawable.draw(canvas);
        }
        drawingTarget = true;
        try {
            target.draw(canvas);
        } finally {
            drawingTarget = false;
        }
        // The blur is a two-pass box blur on the quarter-size bitmap. The library's BlurView uses
        // a platform Gaussian blur instead (RenderScript, or RenderEffect on newer Android), so
        // the same radius looks softer or harder here than it would there.
        boxBlur(blurred, Math.max(1, Math.round(radius / SCALE)));
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawingTarget) return;
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blurred != null) {
            int save = canvas.save();
            canvas.scale(SCALE, SCALE);
            canvas.drawBitmap(blurred, 0, 0, null);
            canvas.restoreToCount(save);
        }
        super.onDraw(canvas);
    }

    /** A horizontal then a vertical running-mean blur of the given radius. */
    private static void boxBlur(Bitmap bitmap, int r) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h], dst = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        pass(src, dst, w, h, r, 1, w);
        pass(dst, src, h, w, r, w, 1);
        bitmap.setPixels(src, 0, w, 0, 0, w, h);
    }

    /** Blurs lines of length len along step; lines follow each other by lineStep. */
    private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
