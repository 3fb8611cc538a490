// Stand-in for ViewPagerIndicator (com.shizhefei.view): an IndicatorViewPager for a banner; in a loop its
// pages repeat the tabs endlessly, page p showing tab p % count.
package com.shizhefei.view.indicator;

import androidx.viewpager.widget.ViewPager;

public class BannerComponent extends IndicatorViewPager {
    private final boolean loop;

    public BannerComponent(Indicator indicator, ViewPager viewPager, boolean loop) {
        super(indicator, viewPager);
        this.loop = loop;
    }

    private int count() {
        return indicatorPagerAdapter == null ? 0 : indicatorPagerAdapter.getIndicatorAdapter().getCount();
    }

    @Override
    int toIndicatorPosition(int pagePosition) {
        int count = count();
        return loop && count > 0 ? pagePosition % count : pagePosition;
    }

    @Override
    int toPagePosition(int indicatorPosition) {
        int count = count();
        if (!loop || count == 0) return indicatorPosition;
        int current = viewPager.getCurrentItem();
        return current - current % count + indicatorPosition;
    }

    @Override
    public void setAdapter(IndicatorPagerAdapter adapter) {
        if (adapter instanceof IndicatorFragmentPagerAdapter) ((IndicatorFragmentPagerAdapter) adapter).loop = loop;
        super.setAdapter(adapter);
    }
}
