/*
 * A vertical wheel: it shows visibleItems rows of its adapter around the selected row
 * (currentItem), which sits in the middle on a band drawn by drawCenterRect. Dragging or flinging
 * turns the wheel row by row; when it comes to rest the nearest row snaps to the middle and the
 * changing listeners hear of each change of currentItem. A cyclic wheel wraps around its ends.
 * refreshTextStatus styles each row (colour and scale of selected and other rows, from the
 * PickerConfig) before it is drawn.
 */
package com.elrelio.timepicker.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.elrelio.timepicker.adapters.WheelViewAdapter;
import com.elrelio.timepicker.config.PickerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * currentItem is the selected adapter index, and scrollingOffset is the pixel shift of all rows
 * from their rest position. doScroll turns whole rows of offset into index changes.
 */
public class WheelView extends View {

    /**
     * Five visible rows unless setVisibleItems changes it; the measured height and the number of
     * drawn rows follow from this count.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    protected Paint mPaintRectCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mPaintLineCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int currentItem = 0;

    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic = false;
    private WheelViewAdapter viewAdapter;
    /**
     * setViewAdapter replaces this with the adapter's config, so colours and scales follow the
     * adapter.
     */
    private PickerConfig config = new PickerConfig();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    // 行视图的父布局（只用于测量参数）和按位置缓存的行视图
    private FrameLayout itemsParent;
    /**
     * Row views are cached by adapter position. invalidateItems clears the cache whenever the
     * config, adapter, cyclic mode or size changes.
     */
    private final Map<Integer, View> itemViews = new HashMap<>();
    /**
     * 0 means not yet measured; getItemHeight fills it in lazily.
     */
    private int itemHeight = 0;

    // 当前行相对中间的偏移，单位 px
    private float scrollingOffset = 0;
    private final Scroller scroller;
    private int lastScrollerY;
    private final GestureDetector gestureDetector;

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling, so the finger takes over at once.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so a downward drag gives a
                // positive delta. That moves the rows down and selects earlier items.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The scroller starts each fling at 0, so lastScrollerY is reset for the deltas in
                // computeScroll. The huge range leaves only friction to stop the fling.
                lastScrollerY = 0;
                int range = Integer.MAX_VALUE / 2;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -range, range);
                postInvalidateOnAnimation();
                return true;
            }
        });
        applyConfig();
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public void setConfig(PickerConfig config) {
        // A null config is ignored. Cyclic mode comes from the config, the adapter shares the same
        // config, and the cache is cleared so rows are rebuilt with the new style.
        if (config == null) {
            return;
        }
        this.config = config;
        this.isCyclic = config.cyclic;
        if (viewAdapter != null) {
            viewAdapter.setConfig(config);
        }
        applyConfig();
        invalidateItems();
    }

    private void applyConfig() {
        mPaintRectCenter.setColor(config.mThemeColor);
        mPaintRectCenter.setStyle(Paint.Style.FILL);
        mPaintLineCenter.setColor(config.middleDivisionColor);
        // Divider lines are one dp thick.
        mPaintLineCenter.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * The adapter's config becomes the wheel's (a new default one if the adapter has none).
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        // currentItem is kept as it was, so callers set it afterwards when the count changes. The
        // row height is measured anew.
        this.viewAdapter = adapter;
        if (adapter != null) {
            PickerConfig adapterConfig = adapter.getConfig();
            setConfig(adapterConfig != null ? adapterConfig : new PickerConfig());
        }
        itemHeight = 0;
        invalidateItems();
        requestLayout();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // An empty wheel ignores the call. Outside the range, a non-cyclic wheel ignores it and a
        // cyclic one wraps, e.g. with 12 items -1 becomes 11 and 13 becomes 1.
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        // Any fling is stopped and the rows snap to rest; listeners hear only a real change of
        // index.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getItemHeight() {
        // Measured once from the selected row's view. Until then, or while that gives 0, the view
        // height is divided among the visible rows, e.g. 500px / 5 = 100px.
        if (itemHeight == 0 && getItemsCount() > 0) {
            View view = getItemView(currentItem);
            if (view != null) {
                measureItem(view);
                itemHeight = view.getMeasuredHeight();
            }
        }
        return itemHeight == 0 ? (int) (getHeight() / Math.max(1, visibleItems)) : itemHeight;
    }

    private void invalidateItems() {
        itemViews.clear();
        invalidate();
    }

    /**
     * Rows are built the first time they are needed. A null from the adapter is replaced by its
     * empty item, which is cached too.
     */
    private View getItemView(int position) {
        if (viewAdapter == null) {
            return null;
        }
        if (itemsParent == null) {
            itemsParent = new FrameLayout(getContext());
        }
        View view = itemViews.get(position);
        if (view == null) {
            view = viewAdapter.getItem(position, null, itemsParent);
            if (view == null) {
                view = viewAdapter.getEmptyItem(null, itemsParent);
            }
            itemViews.put(position, view);
        }
        return view;
    }

    private void measureItem(View view) {
        // Rows get the content width exactly, or an unspecified width when it is 0 before layout,
        // and they choose their own height. Laying them out at the origin lets draw() work without
        // a parent.
        int width = Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), 0);
        view.measure(MeasureSpec.makeMeasureSpec(width, width == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without an exact height, the wheel asks for visibleItems rows plus padding, using
            // 36dp per row if no row can be measured yet. For example, 72px at density 2 gives
            // 360px for five rows, capped by an AT_MOST size.
            int item = itemHeight > 0 ? itemHeight : getItemHeight();
            if (item == 0) {
                item = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
            }
            height = item * visibleItems + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes how rows wrap and measure, so the row height and cached rows are
        // dropped.
        itemHeight = 0;
        invalidateItems();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The band is drawn first so the rows lie on top of it.
        drawCenterRect(canvas);
        int count = getItemsCount();
        if (count > 0) {
            drawItems(canvas, count);
        }
    }

    private void drawItems(Canvas canvas, int count) {
        int item = getItemHeight();
        if (item == 0) {
            return;
        }
        float center = getHeight() / 2f;
        // One row more than half the visible count is drawn on each side, so a row sliding in
        // during a scroll is already there: 5 visible rows draw offsets -3 to 3 around
        // currentItem.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = currentItem + i;
            if (isCyclic) {
                position = ((position % count) + count) % count;
            } else if (position < 0 || position >= count) {
                continue;
            }
            View view = getItemView(position);
            if (view == null) {
                continue;
            }
            refreshTextStatus(view, position);
            measureItem(view);
            // Row i is centred i rows from the middle and shifted by the scroll offset. With 100px
            // rows, offset 30 and a 100px row at i = 1 on a 500px view, top is 250 + 100 + 30 - 50
            // = 330.
            float top = center + i * item + scrollingOffset - view.getMeasuredHeight() / 2f;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            view.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Selected row in the selector colour and scale, the others in the normal ones.
     */
    protected void refreshTextStatus(View itemView, int position) {
        // Only rows that are TextViews themselves are restyled; inflated layouts keep what
        // configureTextView set.
        if (!(itemView instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) itemView;
        boolean selected = position == currentItem;
        textView.setTextColor(selected ? config.mWheelTVSelectorColor : config.mWheelTVNormalColor);
        float scale = selected ? config.selectorScale : config.normalScale;
        // The size is the config size times the row's scale, e.g. 15sp at scale 1.2 gives 18sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.mWheelTVSize * scale);
    }

    /**
     * The band behind the selected row with a divider line on each side.
     */
    protected void drawCenterRect(Canvas canvas) {
        int center = getHeight() / 2;
        // Half a row in integer pixels, widened by 20%: a 100px row gives 60, so the band is 120px
        // tall around the centre.
        int offset = (int) (getItemHeight() / 2 * 1.2);
        canvas.drawRect(0, center - offset, getWidth(), center + offset, mPaintRectCenter);
        canvas.drawLine(0, center - offset, getWidth(), center - offset, mPaintLineCenter);
        canvas.drawLine(0, center + offset, getWidth(), center + offset, mPaintLineCenter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches on disabled or empty wheels to the views below.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps scrolling parents from taking over a drag that begins here.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Snapping waits while a fling runs; computeScroll snaps the rows when the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame feeds the scroller's movement since the last frame into doScroll. It then
        // snaps if the fling has ended, or asks for another frame if not.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Moves the rows by delta px and turns currentItem for each whole row passed; a non-cyclic
     * wheel stops at its ends.
     */
    private void doScroll(float delta) {
        int item = getItemHeight();
        int count = getItemsCount();
        if (item == 0 || count == 0) {
            return;
        }
        // Whole rows of offset become steps, truncated toward zero: with 100px rows, an offset of
        // 250 turns the wheel 2 rows back and leaves 50.
        scrollingOffset += delta;
        int steps = (int) (scrollingOffset / item);
        int target = currentItem - steps;
        if (isCyclic) {
            target = ((target % count) + count) % count;
        } else if (target < 0) {
            steps = currentItem;
            target = 0;
            scrollingOffset = Math.min(scrollingOffset, steps * item + item / 2f);
        } else if (target >= count) {
            steps = currentItem - count + 1;
            target = count - 1;
            scrollingOffset = Math.max(scrollingOffset, steps * item - item / 2f);
        }
        scrollingOffset -= steps * item;
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    // 停下后把最近的一行对到中间
    private void justify() {
        int item = getItemHeight();
        if (item == 0) {
            return;
        }
        // Past half a row, the scroll is completed to the next whole row: an offset of 70 with
        // 100px rows scrolls 30 more and turns one row back, and -70 turns one row forward. Within
        // half a row, the offset falls back to 0.
        if (Math.abs(scrollingOffset) > item / 2f) {
            doScroll(scrollingOffset > 0 ? item - scrollingOffset : -item - scrollingOffset);
        }
        scrollingOffset = 0;
        invalidate();
    }
}
