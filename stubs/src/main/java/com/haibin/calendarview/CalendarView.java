// Stand-in for CalendarView (com.haibin.calendarview): a month calendar (weeks from Sunday), or one week of it
// when its CalendarLayout is shrunk. A swipe goes to the next or previous month (week), within the range; a
// tap selects a day unless the intercept listener blocks it. Marks come from the scheme map (keys yyyyMMdd).
// The month_view attribute names a MonthView subclass that draws the days.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {
    private final MonthView monthView;
    private final GestureDetector gestureDetector;
    private final int itemHeight;

    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private boolean weekMode = false;
    private Calendar minDate = new Calendar(1971, 1, 1);
    private Calendar maxDate = new Calendar(2055, 12, 31);
    private final Map<String, Calendar> schemes = new HashMap<>();

    private OnMonthChangeListener onMonthChangeListener;
    private OnWeekChangeListener onWeekChangeListener;
    private OnCalendarSelectListener onCalendarSelectListener;
    private OnViewChangeListener onViewChangeListener;
    private OnCalendarInterceptListener onCalendarInterceptListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Row height is fixed here at 46dp and no attribute is read for it, while the library
        // takes the row height from its calendar_height attribute.
        itemHeight = (int) (46 * context.getResources().getDisplayMetrics().density);
        monthView = createMonthView(context, attrs);
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        selected = today();
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // This stub pages only on a mostly horizontal fling and does not animate, while
                // the library pages months by dragging a ViewPager.
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) return false;
                page(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
        refresh();
    }

    /** The MonthView subclass named by the month_view attribute, else the default one. */
    private static MonthView createMonthView(Context context, AttributeSet attrs) {
        int attr = context.getResources().getIdentifier("month_view", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
            String className = array.getString(0);
            array.recycle();
            if (className != null && !className.isEmpty()) {
                try {
                    return (MonthView) Class.forName(className).getConstructor(Context.class).newInstance(context);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("month_view " + className + " is not a MonthView", e);
                }
            }
        }
        return new DefaultMonthView(context);
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static java.util.Calendar toJava(Calendar c) {
        java.util.Calendar j = java.util.Calendar.getInstance();
        j.clear();
        j.set(c.getYear(), c.getMonth() - 1, c.getDay());
        return j;
    }

    private Calendar day(java.util.Calendar j, boolean currentMonth) {
        Calendar c = new Calendar(j.get(java.util.Calendar.YEAR), j.get(java.util.Calendar.MONTH) + 1, j.get(java.util.Calendar.DAY_OF_MONTH));
        c.setCurrentMonth(currentMonth);
        Calendar marked = schemes.get(c.toString());
        if (marked != null) c.setSchemes(marked.getSchemes());
        return c;
    }

    /** The cells of the shown month: whole weeks from the Sunday on or before the 1st. */
    private List<Calendar> monthCells() {
        java.util.Calendar j = java.util.Calendar.getInstance();
        j.clear();
        j.set(shownYear, shownMonth - 1, 1);
        int days = j.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int offset = j.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        // The month is rounded up to whole weeks only, so it takes 4 to 6 rows. For example, a
        // 28-day February starting on Sunday gives offset 0 and (0 + 28 + 6) / 7 * 7 = 28 cells.
        // In its default month mode, the library always shows 6 rows.
        int cells = (offset + days + 6) / 7 * 7;
        j.add(java.util.Calendar.DAY_OF_MONTH, -offset);
        List<Calendar> result = new ArrayList<>();
        for (int i = 0; i < cells; i++) {
            boolean inMonth = j.get(java.util.Calendar.MONTH) + 1 == shownMonth;
            result.add(day(j, inMonth));
            j.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /** The week (from Sunday) of the selected day. */
    private List<Calendar> weekCells() {
        java.util.Calendar j = toJava(selected);
        j.add(java.util.Calendar.DAY_OF_MONTH, -(j.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        List<Calendar> result = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            result.add(day(j, j.get(java.util.Calendar.MONTH) + 1 == shownMonth));
            j.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    private void refresh() {
        monthView.mItems = weekMode ? weekCells() : monthCells();
        monthView.mSelected = selected;
        requestLayout();
        monthView.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (monthView.mItems.size() + 6) / 7;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rows * itemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    private boolean inRange(Calendar c) {
        long t = c.getTimeInMillis();
        return t >= minDate.getTimeInMillis() && t <= maxDate.getTimeInMillis();
    }

    private void onTap(float x, float y) {
        List<Calendar> items = monthView.mItems;
        int width = getWidth() / 7;
        if (width == 0 || itemHeight == 0) return;
        int index = (int) (y / itemHeight) * 7 + (int) (x / width);
        if (index < 0 || index >= items.size()) return;
        Calendar c = items.get(index);
        if (!inRange(c)) {
            if (onCalendarSelectListener != null) onCalendarSelectListener.onCalendarOutOfRange(c);
            return;
        }
        if (onCalendarInterceptListener != null && onCalendarInterceptListener.onCalendarIntercept(c)) {
            onCalendarInterceptListener.onCalendarInterceptClick(c, true);
            return;
        }
        select(c, true);
    }

    /** Selects the day, showing its month (or week), and tells the listeners. */
    private void select(Calendar c, boolean isClick) {
        boolean monthChanged = c.getYear() != shownYear || c.getMonth() != shownMonth;
        selected = c;
        shownYear = c.getYear();
        shownMonth = c.getMonth();
        refresh();
        if (monthChanged && onMonthChangeListener != null) onMonthChangeListener.onMonthChange(shownYear, shownMonth);
        if (weekMode && onWeekChangeListener != null) onWeekChangeListener.onWeekChange(getCurrentWeekCalendars());
        if (onCalendarSelectListener != null) onCalendarSelectListener.onCalendarSelect(selected, isClick);
    }

    /** Next (1) or previous (-1) month, or week in week mode, when the range allows. */
    private void page(int direction) {
        if (weekMode) {
            java.util.Calendar j = toJava(selected);
            j.add(java.util.Calendar.DAY_OF_MONTH, 7 * direction);
            Calendar c = day(j, true);
            if (inRange(c)) select(c, false);
            return;
        }
        java.util.Calendar j = java.util.Calendar.getInstance();
        j.clear();
        j.set(shownYear, shownMonth - 1, 1);
        j.add(java.util.Calendar.MONTH, direction);
        int year = j.get(java.util.Calendar.YEAR), month = j.get(java.util.Calendar.MONTH) + 1;
        if (year * 12 + month < minDate.getYear() * 12 + minDate.getMonth()
                || year * 12 + month > maxDate.getYear() * 12 + maxDate.getMonth()) return;
        // Paging a month here leaves the selected day unchanged and calls no select listener,
        // while the library in its default select mode selects a day of the new month and reports
        // it with isClick false.
        shownYear = year;
        shownMonth = month;
        refresh();
        if (onMonthChangeListener != null) onMonthChangeListener.onMonthChange(shownYear, shownMonth);
    }

    /** Week mode (false shows the whole month), set by the CalendarLayout. */
    void setWeekMode(boolean weekMode) {
        if (this.weekMode == weekMode) return;
        this.weekMode = weekMode;
        if (weekMode) {
            shownYear = selected.getYear();
            shownMonth = selected.getMonth();
        }
        refresh();
        if (onViewChangeListener != null) onViewChangeListener.onViewChange(!weekMode);
    }

    // ---- API ----

    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        // This stub only stores the two bounds. It does not redraw, and it does not move a shown
        // month or selected day that now lies outside the range.
        minDate = new Calendar(minYear, minYearMonth, minYearDay);
        maxDate = new Calendar(maxYear, maxYearMonth, maxYearDay);
    }

    public void scrollToCalendar(int year, int month, int day) {
        Calendar c = new Calendar(year, month, day);
        if (!inRange(c)) return;
        select(c, false);
    }

    public void scrollToCurrent() {
        Calendar c = today();
        scrollToCalendar(c.getYear(), c.getMonth(), c.getDay());
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** The days of the shown month. */
    public List<Calendar> getCurrentMonthCalendars() {
        List<Calendar> result = new ArrayList<>();
        for (Calendar c : monthCells()) {
            if (c.isCurrentMonth()) result.add(c);
        }
        return result;
    }

    /** The days of the selected day's week. */
    public List<Calendar> getCurrentWeekCalendars() {
        return weekCells();
    }

    /** Today's year. */
    public int getCurYear() {
        return today().getYear();
    }

    /** Today's month, from 1. */
    public int getCurMonth() {
        return today().getMonth();
    }

    /** Adds marks: each map value's schemes go on its day. */
    public void addSchemeDate(Map<String, Calendar> schemeDates) {
        if (schemeDates != null) schemes.putAll(schemeDates);
        refresh();
    }

    public void clearSchemeDate() {
        schemes.clear();
        refresh();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        onWeekChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        onCalendarSelectListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        onViewChangeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        onCalendarInterceptListener = listener;
    }

    public interface OnMonthChangeListener {
        /** month from 1. */
        void onMonthChange(int year, int month);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnViewChangeListener {
        /** true: the whole month shows; false: one week. */
        void onViewChange(boolean isMonthView);
    }

    public interface OnCalendarInterceptListener {
        /** true blocks the day from being selected. */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }
}
