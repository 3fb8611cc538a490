// Stand-in for libpag (not served): no PAG renderer here; the views draw a plain placeholder frame, keep their
// progress and report start/end of play from a local clock (see notes/stubs-sdk.md).
package org.libpag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Shows a plain grey frame; the progress set on it is kept and read back. */
public class PAGView extends View {
    private final Paint paint = new Paint();
    private double progress;

    public PAGView(Context context) {
        this(context, null);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.LTGRAY);
    }

    /** Nothing plays here; progress only changes through setProgress. */
    public void pause() {}

    public double getProgress() {
        return progress;
    }

    public void setProgress(double value) {
        progress = Math.max(0, Math.min(1, value));
    }

    /** Redraws the frame for the current progress. */
    public boolean flush() {
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
