// Stand-in for ViewPagerIndicator (com.shizhefei.view): a row of tabs made by an adapter, one of them
// selected, with a scroll bar under (or behind) the selected tab and a transition listener told how far
// each tab is selected while the pages scroll.
package com.shizhefei.view.indicator;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public interface Indicator {
    void setAdapter(IndicatorAdapter adapter);

    IndicatorAdapter getIndicatorAdapter();

    void setScrollBar(ScrollBar scrollBar);

    ScrollBar getScrollBar();

    void setOnTransitionListener(OnTransitionListener onPageScrollListener);

    OnTransitionListener getOnTransitionListener();

    /** Told when the user taps another tab. */
    void setOnItemSelectListener(OnItemSelectListener onItemSelectListener);

    OnItemSelectListener getOnItemSelectListener();

    /** Told first when a tab is tapped; true keeps the tab from being selected. */
    void setOnIndicatorItemClickListener(OnIndicatorItemClickListener onIndicatorItemClickListener);

    void setCurrentItem(int item);

    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    View getItemView(int item);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    abstract class IndicatorAdapter {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }

    interface OnItemSelectListener {
        void onItemSelect(View selectItemView, int select, int preSelect);
    }

    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    interface OnIndicatorItemClickListener {
        boolean onItemClick(View clickItemView, int position);
    }
}
