// Stand-in for CalendarView (com.haibin.calendarview): a column with a CalendarView above its content. Pulling
// the content up shrinks the calendar to the selected week; pulling down while the content is at its top
// opens the whole month again.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    /** The content below the calendar says whether it is scrolled to its top. */
    public interface CalendarScrollView {
        boolean isScrollToTop();
    }

    private final int touchSlop;
    private float downY;
    private boolean expand = true;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether the whole month shows. */
    public boolean isExpand() {
        return expand;
    }

    private CalendarView calendarView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CalendarView) return (CalendarView) getChildAt(i);
        }
        return null;
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarView) continue;
            if (child instanceof CalendarScrollView) return ((CalendarScrollView) child).isScrollToTop();
            return !child.canScrollVertically(-1);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        CalendarView calendar = calendarView();
        if (calendar == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || ev.getY() < calendar.getBottom()) return false;
        float dy = ev.getY() - downY;
        if (expand && dy < -touchSlop) {
            expand = false;
            calendar.setWeekMode(true);
        } else if (!expand && dy > touchSlop && contentAtTop()) {
            expand = true;
            calendar.setWeekMode(false);
        }
        return false;
    }
}
