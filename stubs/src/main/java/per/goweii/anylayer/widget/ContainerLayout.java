// Stand-in for AnyLayer 4 (per.goweii.anylayer): the frame that holds a layer's views. With handleTouchEvent
// it takes every touch stream that reaches it (so its touch listener sees the whole gesture).
package per.goweii.anylayer.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ContainerLayout extends FrameLayout {
    private boolean mHandleTouchEvent = false;

    public ContainerLayout(Context context) {
        super(context);
    }

    public void setHandleTouchEvent(boolean handleTouchEvent) {
        mHandleTouchEvent = handleTouchEvent;
    }

    public boolean isHandleTouchEvent() {
        return mHandleTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event) || mHandleTouchEvent;
    }
}
