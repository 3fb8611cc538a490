// Stand-in for ViewPagerIndicator (com.shizhefei.view): an indicator whose tabs share its width in one row.
// A tap on a tab selects it (unless the click listener takes it) and tells the item select listener; the
// scroll bar is drawn at the selected tab and follows the page scroll.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

public class FixedIndicatorView extends LinearLayout implements Indicator {
    /** Tabs of equal width. */
    private static final int SPLITMETHOD_EQUALS = 0;
    /** Tabs as wide as their content, the width left shared out. */
    private static final int SPLITMETHOD_WEIGHT = 1;

    private IndicatorAdapter adapter;
    private ScrollBar scrollBar;
    private OnTransitionListener onTransitionListener;
    private OnItemSelectListener onItemSelectListener;
    private OnItemSelectListener pagerListener;
    private OnIndicatorItemClickListener onIndicatorItemClickListener;
    private int splitMethod = SPLITMETHOD_EQUALS;
    private int currentItem = 0;
    private int scrollPosition = 0;
    private float scrollOffset = 0f;
    private final List<View> tabs = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateTabs();
        }
    };

    public FixedIndicatorView(Context context) {
        super(context);
        init();
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    /** 0: tabs of equal width; 1: tabs as wide as their content plus an equal share of the rest. */
    public void setSplitMethod(int splitMethod) {
        this.splitMethod = splitMethod;
        for (View tab : tabs) tab.setLayoutParams(tabParams(tab));
    }

    /** Set by IndicatorViewPager: told of tab taps, to turn the pages. */
    void setPagerListener(OnItemSelectListener pagerListener) {
        this.pagerListener = pagerListener;
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        updateTabs();
    }

    @Override
    public IndicatorAdapter getIndicatorAdapter() {
        return adapter;
    }

    private LayoutParams tabParams(View tab) {
        ViewGroup.LayoutParams given = tab.getLayoutParams();
        int height = given != null ? given.height : LayoutParams.MATCH_PARENT;
        LayoutParams lp = splitMethod == SPLITMETHOD_WEIGHT
                ? new LayoutParams(LayoutParams.WRAP_CONTENT, height, 1)
                : splitMethod == SPLITMETHOD_EQUALS
                ? new LayoutParams(0, height, 1)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        if (given instanceof MarginLayoutParams) {
            MarginLayoutParams m = (MarginLayoutParams) given;
            lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        return lp;
    }

    /** Tabs are made again from the adapter, reusing the old tab views as convert views. */
    void updateTabs() {
        List<View> old = new ArrayList<>(tabs);
        removeAllViews();
        tabs.clear();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < old.size() ? old.get(i) : null;
            View tab = adapter.getView(i, convertView, this);
            if (tab.getParent() instanceof ViewGroup) ((ViewGroup) tab.getParent()).removeView(tab);
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(v, position));
            addView(tab, tabParams(tab));
            tabs.add(tab);
        }
        if (currentItem >= count) currentItem = Math.max(0, count - 1);
        scrollPosition = currentItem;
        scrollOffset = 0f;
        updateTransitions();
        requestLayout();
        invalidate();
    }

    private void onTabClick(View tab, int position) {
        if (onIndicatorItemClickListener != null && onIndicatorItemClickListener.onItemClick(tab, position)) return;
        int pre = currentItem;
        setCurrentItem(position, true);
        if (pagerListener != null) pagerListener.onItemSelect(tab, position, pre);
        if (onItemSelectListener != null) onItemSelectListener.onItemSelect(tab, position, pre);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public ScrollBar getScrollBar() {
        return scrollBar;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener onTransitionListener) {
        this.onTransitionListener = onTransitionListener;
        updateTransitions();
    }

    @Override
    public OnTransitionListener getOnTransitionListener() {
        return onTransitionListener;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    @Override
    public OnItemSelectListener getOnItemSelectListener() {
        return onItemSelectListener;
    }

    @Override
    public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener onIndicatorItemClickListener) {
        this.onIndicatorItemClickListener = onIndicatorItemClickListener;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * The anim flag is ignored in this stub, so the scroll bar jumps straight to the tab, whereas
     * the library's FixedIndicatorView slides the bar over to the new tab when anim is true.
     */
    @Override
    public void setCurrentItem(int item, boolean anim) {
        if (item < 0 || item >= tabs.size()) return;
        currentItem = item;
        scrollPosition = item;
        scrollOffset = 0f;
        updateTransitions();
        invalidate();
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public View getItemView(int item) {
        return item >= 0 && item < tabs.size() ? tabs.get(item) : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (tabs.isEmpty()) return;
        scrollPosition = Math.max(0, Math.min(position, tabs.size() - 1));
        scrollOffset = positionOffset;
        if (scrollBar != null) scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        updateTransitions();
        invalidate();
    }

    /** Each tab is told how far it is selected: the scroll's two tabs share 1, the others get 0. */
    private void updateTransitions() {
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            float percent = i == scrollPosition ? 1 - scrollOffset : i == scrollPosition + 1 ? scrollOffset : 0f;
            tab.setSelected(i == currentItem);
            if (onTransitionListener != null) onTransitionListener.onTransition(tab, i, percent);
        }
    }

    /** Centre of the scroll bar between the scroll's two tabs, in this view's coordinates. */
    float barCenterX() {
        if (tabs.isEmpty()) return 0;
        View a = tabs.get(scrollPosition);
        View b = tabs.get(Math.min(scrollPosition + 1, tabs.size() - 1));
        float left = a.getLeft() + (b.getLeft() - a.getLeft()) * scrollOffset;
        float right = a.getRight() + (b.getRight() - a.getRight()) * scrollOffset;
        return (left + right) / 2f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean behind = scrollBar != null && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (behind) drawScrollBar(canvas);
        super.dispatchDraw(canvas);
        if (scrollBar != null && !behind) drawScrollBar(canvas);
    }

    private void drawScrollBar(Canvas canvas) {
        if (tabs.isEmpty()) return;
        View a = tabs.get(scrollPosition);
        View b = tabs.get(Math.min(scrollPosition + 1, tabs.size() - 1));
        int tabWidth = Math.round(a.getWidth() + (b.getWidth() - a.getWidth()) * scrollOffset);
        int width = scrollBar.getWidth(tabWidth);
        int height = scrollBar.getHeight(getHeight());
        if (width <= 0 || height <= 0) return;
        View slide = scrollBar.getSlideView();
        slide.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        slide.layout(0, 0, width, height);
        float x = barCenterX() - width / 2f;
        float y = scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND ? (getHeight() - height) / 2f : getHeight() - height;
        int save = canvas.save();
        canvas.translate(x, y);
        slide.draw(canvas);
        canvas.restoreToCount(save);
    }
}
