// Stand-in for Doodle (cn.hzw.doodle): a board showing a picture, fitted and centred, on which strokes are
// drawn (free lines, rectangle outlines, arrows) in the current colour and size. Strokes can be undone and
// redone; save() renders the picture at its own size with the strokes and hands it to the listener.
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;

public class DoodleView extends View implements IDoodle {
    private final Bitmap bitmap;
    private final IDoodleListener listener;
    private DoodleTouchDetector touchDetector;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private float size = 5f;
    private DoodleColor color = new DoodleColor(Color.RED);
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private boolean ready = false;
    /** Picture to view coordinates. */
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();

    /** One stroke, in picture coordinates. */
    private static final class Stroke {
        final DoodleShape shape;
        final float size;
        final int color;
        final Path path = new Path();
        float startX, startY, endX, endY;

        Stroke(DoodleShape shape, float size, int color, float x, float y) {
            this.shape = shape;
            this.size = size;
            this.color = color;
            startX = endX = x;
            startY = endY = y;
            path.moveTo(x, y);
        }

        void draw(Canvas canvas, Paint paint) {
            paint.setColor(color);
            paint.setStrokeWidth(size);
            paint.setStyle(Paint.Style.STROKE);
            switch (shape) {
                case HOLLOW_RECT:
                    canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY), paint);
                    break;
                case ARROW:
                    canvas.drawLine(startX, startY, endX, endY, paint);
                    double angle = Math.atan2(endY - startY, endX - startX);
                    float head = size * 1.5f + 10;
                    for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
                        canvas.drawLine(endX, endY, endX + (float) (head * Math.cos(angle + side)), endY + (float) (head * Math.sin(angle + side)), paint);
                    }
                    break;
                case HAND_WRITE:
                default:
                    canvas.drawPath(path, paint);
            }
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    public DoodleShape getShape() {
        return shape;
    }

    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public DoodleColor getColor() {
        return color;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (strokes.isEmpty()) return;
        undone.add(strokes.remove(strokes.size() - 1));
        invalidate();
        if (listener != null) listener.onRemove();
    }

    public void redo() {
        if (undone.isEmpty()) return;
        strokes.add(undone.remove(undone.size() - 1));
        invalidate();
        if (listener != null) listener.onAdd();
    }

    /** Renders the picture with the strokes and hands it to onSaved. */
    public void save() {
        int w = bitmap != null ? bitmap.getWidth() : Math.max(1, getWidth());
        int h = bitmap != null ? bitmap.getHeight() : Math.max(1, getHeight());
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
        for (Stroke stroke : strokes) stroke.draw(canvas, paint);
        if (listener != null) listener.onSaved(this, out, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The picture is only fitted to the view and centred here; the library's board can also be
        // zoomed, moved and rotated by the user, which this stub never does.
        toView.reset();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            toView.setScale(scale, scale);
            toView.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        }
        toView.invert(toBitmap);
        if (!ready && w > 0 && h > 0) {
            ready = true;
            if (listener != null) listener.onReady(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchDetector != null ? touchDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    private float[] toBitmapPoint(float x, float y) {
        float[] p = {x, y};
        toBitmap.mapPoints(p);
        return p;
    }

    void startStroke(float x, float y) {
        float[] p = toBitmapPoint(x, y);
        float scale = toBitmap.mapRadius(1f);
        current = new Stroke(shape, size * scale, color.getColor(), p[0], p[1]);
        invalidate();
    }

    void moveStroke(float x, float y) {
        if (current == null) return;
        float[] p = toBitmapPoint(x, y);
        current.path.lineTo(p[0], p[1]);
        current.endX = p[0];
        current.endY = p[1];
        invalidate();
    }

    void endStroke(float x, float y) {
        if (current == null) return;
        moveStroke(x, y);
        strokes.add(current);
        undone.clear();
        current = null;
        invalidate();
        if (listener != null) listener.onAdd();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int save = canvas.save();
        canvas.concat(toView);
        if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
        for (Stroke stroke : strokes) stroke.draw(canvas, paint);
        if (current != null) current.draw(canvas, paint);
        canvas.restoreToCount(save);
    }
}
