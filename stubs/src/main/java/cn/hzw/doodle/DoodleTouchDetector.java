// Stand-in for Doodle (cn.hzw.doodle): turns the touches on the board into the strokes of its gesture
// listener: a press starts a stroke, moves extend it, the lift ends it.
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;

public class DoodleTouchDetector {
    private final DoodleOnTouchGestureListener listener;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onStrokeStart(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                listener.onStrokeMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                listener.onStrokeEnd(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
                listener.onStrokeEnd(event.getX(), event.getY());
                return true;
            default:
                return false;
        }
    }
}
